/*
 * Holds a DES encryptor and decryptor built once from the same key bytes, with string helpers that
 * pair encryption with hex encoding. deriveKey turns an app id into key bytes through MD5 helpers,
 * and toKey keeps at most the first eight of them.
 */
package com.module.fzztlibrary.encode;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.module.fzztlibrary.encode.digest.Md5Utils;

/**
 * @Description: Des加解密
 */

public class DesCipher {
    public Cipher encryptor;
    public Cipher decryptor;

    public DesCipher(byte[] keyBytes) throws Exception {
        encryptor = Cipher.getInstance("DES");
        encryptor.init(Cipher.ENCRYPT_MODE, toKey(keyBytes));

        decryptor = Cipher.getInstance("DES");
        decryptor.init(Cipher.DECRYPT_MODE, toKey(keyBytes));
    }

    public static byte[] deriveKey(String appId) {
        // The app id is joined with the double MD5 of a fixed salt, decoded in the platform
        // charset, and the whole string is hashed twice again.
        return Md5Utils.md5Twice(appId + new String(Md5Utils.md5Twice("SECRET_SALT_PLACEHOLDER")));
    }

    public static byte[] hexToBytes(String str) {
        byte[] bytes = str.getBytes();
        int bSize = bytes.length;
        // Every two hex characters become one byte, e.g. "0aff" gives 0x0a and (byte) 0xff;
        // parseInt accepts either letter case.
        byte[] bts = new byte[bSize / 2];
        for (int i = 0; i < bSize; i += 2) {
            String item = new String(bytes, i, 2);
            bts[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return bts;
    }

    public String decrypt(String pwd) throws Exception{
        // Expects hex text such as encrypt(String) produces, and decodes the decrypted bytes in
        // the platform charset.
        return new String(decrypt(hexToBytes(pwd)));
    }

    public String encrypt(String pwd) throws Exception{
        return bytesToHex(encrypt(pwd.getBytes()));
    }

    public byte[] decrypt(byte[] srcData) throws Exception {
        return this.decryptor.doFinal(srcData);
    }

    public byte[] encrypt(byte[] srcData) throws Exception {
        return this.encryptor.doFinal(srcData);
    }

    // DES takes an 8-byte key; shorter input is zero-padded, longer is truncated
    public final Key toKey(byte[] keys) {
        byte[] keysBytes = new byte[8];
        for (int i = 0; i < keys.length && i < keysBytes.length; i++) {
            keysBytes[i] = keys[i];
        }
        return new SecretKeySpec(keysBytes, "DES");
    }

    public static String bytesToHex(byte[] bts) {
        int len = bts.length;
        StringBuffer buffer = new StringBuffer(len * 2);
        for (int i = 0; i < len; ++i) {
            int num = bts[i];
            // Maps a signed byte into 0..255, e.g. -1 becomes 255 and prints as "ff"; values below
            // 16 get a leading zero, so each byte always takes two characters.
            while (num < 0) {
                num += 256;
            }
            if (num < 0x10) {
                buffer.append("0");
            }
            buffer.append(Integer.toString(num, 0x10));
        }
        return buffer.toString();
    }
}
