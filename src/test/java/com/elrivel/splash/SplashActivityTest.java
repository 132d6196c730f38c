/*
 * Covers both answers to the privacy dialog shown when SplashActivity starts. Agreeing stores
 * consent and launches the permission activity. After the permissions are refused and the splash
 * has run, it opens ABMediationActivity and finishes the splash. Disagreeing leaves consent unset
 * and kills the process.
 */
package com.elrivel.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.elrivel.ABMediationActivity;
import com.lanvelia.data.PrivacyData;
import com.lanvelia.dialog.PrivacyDialog;
import com.lanvelia.global.PermissionRequestingActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class SplashActivityTest {
    /**
     * Both tests start here, and each requires the privacy dialog to be up before anything is
     * tapped.
     */
    private Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.settle(100);
        assertTrue(Ui.dialog() instanceof PrivacyDialog);
        return splash;
    }

    @Test
    public void agreeGoesOnThroughPermissionsAndTheSplashToTheNextScreen() {
        Activity splash = splash();
        assertTrue(Ui.tap(splash, "btn_agree"));
        assertTrue(PrivacyData.Companion.isAgree());

        Intent ask = shadowOf(splash.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestingActivity.class.getName(), ask.getComponent().getClassName());
        // The prompt is built from the intent the splash started, so it receives the permissions
        // the splash asked for.
        Activity prompt = Robolectric.buildActivity(PermissionRequestingActivity.class, ask).setup().get();
        Ui.answerPermissions(prompt, false);
        assertTrue(prompt.isFinishing());

        // a refused permission does not stop the chain: the splash ad (or its timeout) comes, then the next screen
        Ui.settle(9000);
        Intent next = shadowOf(splash.getApplication()).getNextStartedActivity();
        assertEquals(ABMediationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 启动_初始化AB()  {splash_ab=")));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeEndsTheApp() {
        Activity splash = splash();
        // Clears kills recorded earlier in the JVM, so wasKilled below can only reflect this tap.
        ShadowProcess.clearKilledProcesses();
        assertTrue(Ui.tap(splash, "btn_disagree"));
        assertFalse(PrivacyData.Companion.isAgree());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
