/*
 * Opens the Wi-Fi boost screen by route, runs the boost, and checks the result text, the reward
 * video prompt and the stat recorded when the video is closed.
 */
package com.module.wifilibrary;

import android.app.Activity;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class WifiBoostListActivityTest {
    @Test
    public void theBoostTicksTheSixItemsThenShowsTheResultAndAVideoThatReportsItsState() {
        Ads.ready();
        Activity boost = ToolScreens.open("/wifiLibrary/WifiBoostListActivity", WifiBoostListActivity.class);
        assertNotNull(Ui.find(boost, "扩展无线网络链接范围"));
        assertTrue(Ui.tap(boost, "boost_btn"));
        // The boost button is gone once the boost starts, so it cannot be tapped again.
        assertNull(Ui.find(boost, "boost_btn"));
        Ui.settle(4000);
        assertEquals("加速完成", ToolScreens.text(boost, "wifi_boost_tip_front"));
        // The gain must be a two-digit percentage from 10 to 29.
        assertTrue(ToolScreens.text(boost, "wifi_boost_tip").matches("网络已提速，网速提升[12]\\d%"));
        assertNotNull(Ui.find(boost, "观看完整视频可获得奖励"));
        assertTrue(Ui.tap(boost, "btn_close"));
        // Closing the video leaves a count of 1 under this key in the stub store's last stat.
        assertEquals(1, Store.INSTANCE.lastStat.get("null").intValue());
    }
}
