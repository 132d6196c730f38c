/*
 * Finds the channel JSON in an APK's signing block by walking the zip layout backwards. It locates
 * the end-of-central-directory record, reads the central directory's offset from it, checks the
 * 24-byte footer just before that offset, then scans the ID-value pairs for the channel id. Any
 * bad size, missing magic or exception ends in null.
 */
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 从 APK 签名块中读取渠道信息（JSON，"channel" 之外的键作为附加信息）
 */
final class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private ChannelReader() {
    }

    /**
     * @return null when the file is no APK or carries no channel block
     */
    static ChannelInfo get(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // End of central directory: 22 bytes plus a comment of at most 65535 bytes.
            long eocd = -1;
            // Scans back from the last place a record without a comment could start; a 10,000-byte
            // file is tried at 9,978 first.
            for (long pos = length - 22; pos >= 0 && pos >= length - 22 - 0xFFFF; pos--) {
                file.seek(pos);
                // Zip fields are little-endian while readInt reads big-endian, hence the byte
                // reversal.
                if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDirectory = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            // The signing block ends with its size (8 bytes) and the magic "APK Sig Block 42".
            if (centralDirectory < 32) {
                return null;
            }
            byte[] footer = new byte[24];
            file.seek(centralDirectory - 24);
            file.readFully(footer);
            ByteBuffer tail = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = tail.getLong(0);
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))
                    || blockSize < 24 || blockSize > centralDirectory - 8) {
                return null;
            }
            // blockSize counts everything after the leading size field, so the pairs begin at
            // centralDirectory - blockSize and fill blockSize - 24 bytes. A blockSize of 1,048
            // gives 1,024 bytes of pairs.
            byte[] pairs = new byte[(int) (blockSize - 24)];
            file.seek(centralDirectory - blockSize);
            file.readFully(pairs);
            ByteBuffer buffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.remaining() >= 12) {
                long pairLength = buffer.getLong();
                // Each pair is an 8-byte length followed by that many bytes: a 4-byte id and the
                // value. A length too short for the id, or one that runs past the block, aborts.
                if (pairLength < 4 || pairLength > buffer.remaining()) {
                    return null;
                }
                int id = buffer.getInt();
                byte[] value = new byte[(int) pairLength - 4];
                buffer.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
                    Map<String, String> extInfo = new HashMap<>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!"channel".equals(key)) {
                            extInfo.put(key, json.getString(key));
                        }
                    }
                    // Keys other than channel are read as strings; a missing channel gives null.
                    return new ChannelInfo(json.optString("channel", null), extInfo);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
