/*
 * Drives the settings screens under Robolectric with the app's runner. It checks that the
 * agreement link opens the web page and logout ends the login, that feedback length is checked,
 * that the notification switch reaches the SDK flag, and that the about page shows the version.
 * Activity starts are read back in the order they were made.
 */
package com.module.setting;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lanvelia.about.AboutActivity;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.http.AccountManager;
import com.lanvelia.out.MoneySdk;
import com.lanvelia.setting.SettingActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class UserSettingActivityTest {
    /**
     * Each call takes the next recorded activity start off the shadow application's queue, so
     * every tap that starts a screen must be matched by one call, in order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void agreementsOpenTheWebPageAndLogoutEndsTheLogin() {
        // A saved login state and token make the screen open as logged in, so logout has a login
        // to end.
        SpManager.getInstance().putInt("user_login_state", 1);
        SpManager.getInstance().putString("user_token", "t");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        Ui.tap(settings, "privacy");
        Intent web = next();
        // The web screen is matched by class-name string, so this test needs no compile-time
        // reference to its class.
        assertEquals("com.elrivel.web.WebViewActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("privacyAgreement"));

        // Logout must both clear the login state and close the settings screen.
        assertTrue(Ui.tap(settings, "logout"));
        assertFalse(AccountManager.isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackNeedsFiveToTwoHundredCharacters() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ((EditText) Ui.find(feed, "feedback_edit")).setText("太短了");
        // Three characters is below the five-character minimum, so only a toast appears and the
        // screen stays open.
        Ui.tap(feed, "feedback_commit");
        assertEquals("反馈的问题5~200字", ShadowToast.getTextOfLatestToast());
        assertFalse(feed.isFinishing());

        ((EditText) Ui.find(feed, "feedback_edit")).setText("计步不准确，请看看");
        // Nine characters lies inside 5–200, so the feedback is accepted and the screen finishes.
        Ui.tap(feed, "feedback_commit");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void notificationSwitchIsKeptAndAboutShowsTheVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) Ui.find(settings, "constant_notification_switch")).setChecked(false);
        // Switching off takes effect on the SDK flag at once, with no save step in between.
        assertFalse(MoneySdk.isEnableNotification());

        Ui.tap(settings, "money_sdk_settings_about_us_bar");
        Intent about = next();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen is built from the captured intent, and its version text must contain
        // the version string.
        assertTrue(((TextView) Ui.find(page, "about_version")).getText().toString().contains("1.1.0"));
    }
}
