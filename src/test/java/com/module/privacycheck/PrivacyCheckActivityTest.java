/*
 * Opens the privacy-check screen through ToolScreens.open with ads ready, then lets it run for a
 * settle of 2000. It checks that the in-progress label is gone and that the safe label, the tip
 * text, a score of 100 and an ad view are shown.
 */
package com.module.privacycheck;

import android.app.Activity;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(AppRunner.class)
public class PrivacyCheckActivityTest {
    @Test
    public void theRisksAreTickedThenTheScoreAndAnAdShow() {
        Ads.ready();
        Activity check = ToolScreens.open("/privacyCheckLibrary/PrivacyCheckActivity", PrivacyCheckActivity.class);
        Ui.settle(2000);
        assertNull(Ui.find(check, "检测中"));
        assertNotNull(Ui.find(check, "安全"));
        assertEquals("已全面检测，隐私安全保障中...", ToolScreens.text(check, "privacy_check_safe_tip"));
        assertEquals("100", ToolScreens.text(check, "privacy_check_safe_score"));
        assertNotNull(Ui.find(check, "Ad"));
    }
}
