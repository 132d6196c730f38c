/*
 * Runs the cooling flow with two apps installed and no recent clean: the scan lists an app, the
 * clear button leads to the result screen with its temperature tip and an ad, and opening the list
 * again at once goes straight to the result.
 */
package com.module.cool;

import android.app.Activity;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class CoolListActivityTest {
    @Test
    public void aScanListsTheAppsCoolingShowsTwoDegreesAndARepeatComesLater() throws Exception {
        ToolScreens.twoAppsAndNoRecentClean(CoolListActivity.class);
        Ads.ready();
        Activity list = ToolScreens.open("/cool/CoolActivity", CoolListActivity.class);
        Ui.settle(5000);
        assertNotNull(Ui.find(list, "com.a.one"));
        assertTrue(Ui.tap(list, "clear_btn"));
        Ui.settle(5000);
        Activity result = ToolScreens.started(CoolResultActivity.class);
        assertEquals("已优化 温度下降2°C", ToolScreens.text(result, "cool_tips"));
        assertNotNull(Ui.find(result, "Ad"));

        // The clean just done now counts as recent, so the list is skipped and the result shows
        // the tip asserted below.
        ToolScreens.open("/cool/CoolActivity", CoolListActivity.class);
        Activity again = ToolScreens.started(CoolResultActivity.class);
        assertEquals("温度持下降中 稍后再来", ToolScreens.text(again, "cool_tips"));
    }
}
