/*
 * Tests the grouped junk-clean screen on Robolectric's external storage: each test writes files of
 * set sizes, opens the screen by its route with ads ready, lets the scan run and reads the size
 * texts. A 20 MiB package in Download is the selected junk, and a 1 MiB file under libs is not
 * selected, so cleaning deletes only the package. The other tests repeat the scan with no active
 * network and with a much larger package.
 */
package com.module.fileclean;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class GroupFileCleanActivityTest {
    @Test
    public void theScanGroupsTheJunkAndTheCleanDeletesTheChosenFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = new File(root, "Download/old.apk");
        File cache = new File(root, "libs/cache.bin");
        apk.getParentFile().mkdirs();
        cache.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            // setLength extends the file without writing any data; 20L << 20 is 20 × 1048576
            // bytes, which the screen shows as 20.00MB.
            f.setLength(20L << 20);
        }
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            f.setLength(1L << 20);
        }
        Ads.ready();
        Activity clean = ToolScreens.open("/fileclean/GroupFileCleanActivity", GroupFileCleanActivity.class);
        Ui.settle(2000);
        // All three group headers must appear.
        for (String group : new String[]{"缓存垃圾", "广告垃圾", "无用安装包"}) assertNotNull(group, Ui.find(clean, group));
        assertNotNull(Ui.find(clean, "数据缓存"));
        // Only the package counts toward the selection, so it reads 20.00MB rather than 21.
        assertEquals("已选择：20.00MB", ToolScreens.text(clean, "tvSelectedSize"));
        assertTrue(Ui.tap(clean, "btnClean"));
        Ui.settle(5000);
        // Cleaning removes the package and leaves the unselected cache file in place.
        assertFalse(apk.exists());
        assertTrue(cache.exists());
        assertEquals("20.00MB垃圾已清理", ToolScreens.text(clean, "function_over_result_tv"));
        assertNotNull(Ui.find(clean, "Ad"));
    }

    /** With no network the scan still finds the unused package on the phone. */
    @Test
    public void theScanFindsTheJunkWithoutANetwork() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        apk.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(20L << 20);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reports no connection during the scan, and the
        // package is still found and selected.
        shadowOf(cm).setActiveNetworkInfo(null);
        Ads.ready();
        Activity clean = ToolScreens.open("/fileclean/GroupFileCleanActivity", GroupFileCleanActivity.class);
        Ui.settle(2000);
        assertEquals("已选择：20.00MB", ToolScreens.text(clean, "tvSelectedSize"));
    }

    /** Junk above the padded range is shown at least as large as it is found. */
    @Test
    public void aLargeScanShowsAtLeastTheJunkFound() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = new File(root, "Download/big.apk");
        File cache = new File(root, "libs/cache.bin");
        apk.getParentFile().mkdirs();
        cache.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            // 798 MiB of package plus 1 MiB of cache make 799 MiB on storage, so the total must be
            // shown in MB and be at least 799.
            f.setLength(798L << 20);
        }
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            f.setLength(1L << 20);
        }
        Ads.ready();
        Activity clean = ToolScreens.open("/fileclean/GroupFileCleanActivity", GroupFileCleanActivity.class);
        Ui.settle(2000);
        assertEquals("MB", ToolScreens.text(clean, "tvUnit"));
        assertTrue(ToolScreens.text(clean, "tvTotalSize"), Float.parseFloat(ToolScreens.text(clean, "tvTotalSize")) >= 799);
    }
}
