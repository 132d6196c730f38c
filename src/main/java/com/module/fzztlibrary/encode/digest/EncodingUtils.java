/*
 * Converts strings to bytes in a named charset. Null input passes through as null, and an
 * unsupported charset becomes an unchecked IllegalStateException whose message is the charset name
 * followed by the original exception.
 */
package com.module.fzztlibrary.encode.digest;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {
    public static byte[] toUtf8Bytes(String content) {
        return getBytes(content, "UTF-8");
    }

    public static byte[] getBytes(String content, String encoding) {
        if (content == null) {
            return null;
        }
        try {
            return content.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw encodingError(encoding, e);
        }
    }

    public static IllegalStateException encodingError(String encoding, UnsupportedEncodingException e) {
        return new IllegalStateException(encoding + ": " + e);
    }
}
