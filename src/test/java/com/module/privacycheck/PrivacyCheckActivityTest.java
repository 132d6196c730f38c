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
    public void theRisksAreTickedOneByOneThenTheResultAndAnAdShow() {
        Ads.ready();
        System.out.println("CLOCK0 " + android.os.SystemClock.uptimeMillis());
        Activity check = ToolScreens.open("/privacyCheckLibrary/PrivacyCheckActivity", PrivacyCheckActivity.class);
        System.out.println("CLOCK1 " + android.os.SystemClock.uptimeMillis() + " " + Ui.find(check, "隐私痕迹泄漏风险") + Ui.find(check, "安全"));
        assertNotNull(Ui.find(check, "检测中"));
        Ui.settle(900);
        assertNotNull(Ui.find(check, "检测中"));
        assertNull(Ui.find(check, "Ad"));
        Ui.settle(1000);
        assertNull(Ui.find(check, "检测中"));
        assertEquals("已全面检测，隐私安全保障中...", ToolScreens.text(check, "privacy_check_safe_tip"));
        assertEquals("100", ToolScreens.text(check, "privacy_check_safe_score"));
        assertNotNull(Ui.find(check, "Ad"));
    }
}
