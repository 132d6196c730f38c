package com.module.fzztlibrary.encode;

import com.module.fzztlibrary.encode.digest.Md5Utils;

/**
 * Signature of the ZT request: lower-case hex MD5 of the text.
 */
public final class SignUtil {
    public static String digest(String text) {
        return DesCipher.bytesToHex(Md5Utils.md5(text));
    }
}
