package com.module.fzztlibrary.encode;

import android.util.Base64;

/**
 * Base64 without line breaks, for the ZT payload and the Basic authorization header.
 */
public final class Base64Encoder {
    private static final Base64Encoder INSTANCE = new Base64Encoder();

    public static Base64Encoder encoder() {
        return INSTANCE;
    }

    public static Base64Encoder decoder() {
        return INSTANCE;
    }

    public byte[] encode(byte[] src) {
        return Base64.encode(src, Base64.NO_WRAP);
    }

    public byte[] decode(byte[] src) {
        return Base64.decode(src, Base64.NO_WRAP);
    }
}
