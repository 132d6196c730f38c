/*
 * Installs two apps and forgets any earlier clean, then boosts them from the list to the result
 * screen with its ad and four items. Opening the route again right after the clean skips the list
 * and goes straight to the result, which shows a different line.
 */
package com.module.boost;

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
public class BoostListActivityTest {
    @Test
    public void theInstalledAppsAreBoostedToTheResultAndARepeatGoesStraightThere() throws Exception {
        // Resetting the list's static last-clean time keeps an earlier test's clean from sending
        // this first open straight to the result.
        ToolScreens.twoAppsAndNoRecentClean(BoostListActivity.class);
        Ads.ready();
        Activity list = ToolScreens.open("/boost/BoostActivity", BoostListActivity.class);
        // The count of 2 comes from the two apps just installed.
        assertEquals("2款 常驻后台软件", ToolScreens.text(list, "boost_tips"));
        assertTrue(Ui.tap(list, "clear_btn"));
        // Five seconds cover the boost before the list starts the result screen.
        Ui.settle(5000);
        Activity result = ToolScreens.started(BoostResultActivity.class);
        assertEquals("已经加速2款应用", ToolScreens.text(result, "boost_tips"));
        assertNotNull(Ui.find(result, "Ad"));
        // The result screen has four items, each found by its id name.
        for (String item : new String[]{"item_0", "item_1", "item_2", "item_3"}) assertNotNull(item, Ui.find(result, item));

        // The route still builds the list screen, but since a clean was just recorded, the list
        // starts the result screen at once.
        ToolScreens.open("/boost/BoostActivity", BoostListActivity.class);
        Activity again = ToolScreens.started(BoostResultActivity.class);
        // A repeat shows a "fast phone" line instead of the count of boosted apps.
        assertEquals("您的手机健步如飞", ToolScreens.text(again, "boost_tips"));
    }
}
