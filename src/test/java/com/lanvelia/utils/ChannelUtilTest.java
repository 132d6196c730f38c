/*
 * Writes a minimal package file holding only a signing block and a ZIP end-of-central-directory
 * record, points the app's source path at it, and reads the channel back. It then overwrites the
 * file with bytes that have no such structure and expects "default".
 */
package com.lanvelia.utils;

import android.app.Application;

import com.wealth.battery.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The channel comes from the block the channel tool writes into the package's signing block; none gives "default". */
@RunWith(AppRunner.class)
public class ChannelUtilTest {
    @Test
    public void theChannelIsReadFromThePackagesSigningBlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("channel", ".apk");
        byte[] value = "{\"channel\":\"huawei\",\"from\":\"store\"}".getBytes(StandardCharsets.UTF_8);
        // The size excludes the leading size field. The pair takes 8 for its length, 4 for its id
        // and the value; the trailing size and the 16-byte magic take 24. For this 35-byte value
        // that is 12 + 35 + 24 = 71.
        long blockSize = 12 + value.length + 24;
        // The buffer holds the leading 8-byte size, the 71-byte block and a 22-byte end record,
        // 101 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(8 + (int) blockSize + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The pair length counts the 4-byte id plus the value, 39 here. The block closes with its
        // size repeated and the magic.
        b.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory is said to start at offset 79, right after the magic, so the
        // reader finds the block just before it.
        int centralDirectory = b.position();
        // The end-of-central-directory signature, then zero disk numbers, entry counts and
        // directory size, the offset and a zero-length comment, which makes 22 bytes.
        b.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        Files.write(apk.toPath(), b.array());

        // The reader takes the package path from the application info, so the temp file stands in
        // for the installed package.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("huawei", ChannelUtil.getChannelName(app));
        // A hundred zero bytes have no end record and no signing block, so the lookup falls back.
        Files.write(apk.toPath(), new byte[100]);
        assertEquals("default", ChannelUtil.getChannelName(app));
    }
}
