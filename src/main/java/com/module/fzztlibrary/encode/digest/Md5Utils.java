/*
 * Computes MD5 digests over the UTF-8 bytes of strings, either once or chained. Each call gets a
 * fresh MessageDigest, so no digest state is shared between calls or threads.
 */
package com.module.fzztlibrary.encode.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static byte[] toUtf8Bytes(String content) {
        return EncodingUtils.toUtf8Bytes(content);
    }

    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm becomes an unchecked exception that keeps only the message text.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] md5(String content) {
        return md5Digest(toUtf8Bytes(content));
    }

    public static MessageDigest newMd5Digest() {
        return getDigest("MD5");
    }

    public static byte[] md5Digest(byte[] buffer) {
        return newMd5Digest().digest(buffer);
    }

    /**
     * MD5 of the MD5 of the UTF-8 encoding of content.
     */
    public static byte[] md5Twice(String content) {
        // The inner result is the raw 16-byte digest, not hex text, so the outer MD5 is taken over
        // those 16 bytes.
        return md5Digest(md5(content));
    }
}
