/*
 * Converts UTF-8 text to a gzip-compressed, Base64-encoded string and back. encrypt compresses and
 * then encodes, and decrypt reverses those steps in the opposite order, Base64-decoding and then
 * gunzipping; compress and decompress wrap the in-memory gzip streams and close them even when a
 * step throws.
 */
package com.module.fzztlibrary.encode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZTCodec {

    /**
     * zt加密，采用gzip压缩后再编码
     * @throws Exception
     */
    public static String encrypt(String values) throws Exception {
        byte[] data = values.getBytes(Charset.forName("UTF-8"));

        byte[] compressed = compress(data);
        byte[] encoded = Base64Encoder.encoder().encode(compressed);
        // Base64 output is ASCII, so decoding it with the platform charset keeps it intact.
        return new String(encoded);
    }

    /**
     * zt解密，解码后进行gzip解压缩
     * @throws Exception
     */
    public static String decrypt(String data) throws Exception {
        byte[] data2 = Base64Encoder.decoder().decode(data.getBytes(Charset.forName("UTF-8")));

        byte[] decompressed = decompress(data2);
        return new String(decompressed, Charset.forName("UTF-8"));
    }

    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.flush();
        } finally {
            if (gzip != null) {
                gzip.close();
            }
            bos.close();
        }
        // The array is taken after close, so it includes the gzip trailer that closing writes;
        // closing a ByteArrayOutputStream leaves its data readable.
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bis = null;
        GZIPInputStream gzip = null;
        try {
            bis = new ByteArrayInputStream(data);
            // Input without a valid gzip header makes this constructor throw; the finally block
            // still closes the byte stream.
            gzip = new GZIPInputStream(bis);
            return StreamUtils.readBytes(gzip);
        } finally {
            if (gzip != null) {
                gzip.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
    }
}
