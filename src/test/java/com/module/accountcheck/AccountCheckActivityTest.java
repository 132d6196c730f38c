/*
 * Opens the account-check screen through its route and tries two phone numbers. A refused number
 * keeps the input form with a toast. An accepted one replaces the form and, after a few seconds,
 * shows the result with an ad.
 */
package com.module.accountcheck;

import android.app.Activity;
import android.widget.EditText;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class AccountCheckActivityTest {
    @Test
    public void aWrongNumberIsRefusedAndAGoodOneRunsToTheResultWithAnAd() {
        // Marks the ads ready so the result screen has an ad to show.
        Ads.ready();
        Activity check = ToolScreens.open("/accountcheck/AccountCheckActivity", AccountCheckActivity.class);
        EditText input = (EditText) Ui.find(check, "account_check_search_input_edit");
        // Both numbers are 11 digits, so the refusal of this one does not come from its length
        // alone.
        input.setText("12345678901");
        assertTrue(Ui.tap(check, "account_check_search_search_btn"));
        assertEquals("号码输入有误", ShadowToast.getTextOfLatestToast());
        // The search button is still there, so the screen stayed on the input form.
        assertNotNull(Ui.find(check, "account_check_search_search_btn"));

        input.setText("13812345678");
        assertTrue(Ui.tap(check, "account_check_search_search_btn"));
        // The button is gone at once: the accepted number moved the screen past the form.
        assertNull(Ui.find(check, "account_check_search_search_btn"));
        // Three seconds let the check finish and the result and its ad appear.
        Ui.settle(3000);
        assertNotNull(Ui.find(check, "优先使用第三方登录"));
        assertNotNull(Ui.find(check, "Ad"));
    }
}
