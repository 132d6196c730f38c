/*
 * Opens the battery check screen by its route after posting a sticky battery broadcast with fixed
 * values, then checks the labels and values the check shows. It then checks that pressing back
 * does not leave but plays a rewarded video, and that closing it shows a dialog and pays coins.
 */
package com.module.checkbatterylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class CheckBatteryActivityTest {
    @Test
    public void theCheckShowsSixItemsAndBackOffersAVideoThenTheReward() {
        // BatteryManager's units give the shown values: 4123 millivolts reads "4.123 V" and 325
        // tenths of a degree reads "32.5 ℃"; level 80 of scale 100 is the current charge.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123).putExtra(BatteryManager.EXTRA_TEMPERATURE, 325));
        Ads.ready();
        Activity check = ToolScreens.open("/checkbatteryLibaray/checkbatteryLibaray/CheckBatteryActivity", CheckBatteryActivity.class);
        // Six seconds lets the check run to its end before the items are looked up.
        Ui.settle(6000);
        for (String item : new String[]{"电池健康度", "当前电量", "充电方式", "电池容量", "电池电压", "电池温度", "4.123 V", "32.5 ℃", "未连接"})
            assertNotNull(item, Ui.find(check, item));
        assertEquals("健康", ToolScreens.text(check, "checkBatteryTxtStatus"));

        long gold = Store.INSTANCE.gold;
        // Back keeps the screen open; closing the video that follows brings up a dialog and adds
        // exactly 100 coins.
        Ui.back(Ui.window(check));
        Ui.settle(500);
        assertFalse(check.isFinishing());
        assertTrue(Ui.tap(check, "btn_close"));
        Ui.settle(1000);
        assertNotNull(Ui.dialog());
        assertEquals(gold + 100, Store.INSTANCE.gold);
    }
}
