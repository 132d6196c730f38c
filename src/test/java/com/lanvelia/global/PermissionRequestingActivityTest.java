/*
 * Runs PermissionHelper.requestPermissions from a plain host activity for two permissions. The
 * request starts PermissionRequestingActivity, whose answers reach the callback and are logged as
 * one event with a count per kind. A second request for the permissions, now held, is answered at
 * once.
 */
package com.lanvelia.global;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lanvelia.global.util.PermissionHelper;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A request goes through the trampoline: the caller gets the answers, the answers are counted by kind. */
@RunWith(AppRunner.class)
public class PermissionRequestingActivityTest {
    @Test
    public void theAnswersReachTheCallerAndAreCountedByKind() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // A one-slot array lets the lambda store the results, because a local captured by a lambda
        // must be effectively final.
        int[][] got = new int[1][];
        PermissionHelper.requestPermissions(host, asked, (permissions, results) -> got[0] = results);
        Intent ask = shadowOf(host).getNextStartedActivity();
        Activity prompt = Robolectric.buildActivity(PermissionRequestingActivity.class, ask).setup().get();
        Ui.answerPermissions(prompt, true);
        assertTrue(prompt.isFinishing());
        // new int[2] is two zeros, that is PERMISSION_GRANTED for both permissions asked.
        assertArrayEquals(new int[2], got[0]);
        // Each kind asked is counted once, and write, which was not asked, must not appear.
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 授权弹窗_请求结束_展示()")
                && l.msg.contains("location=1") && l.msg.contains("phone=1") && !l.msg.contains("write")));

        // held permissions are answered at once, without the prompt
        got[0] = null;
        PermissionHelper.requestPermissions(host, asked, (permissions, results) -> got[0] = results);
        // No prompt is built this time, so the callback must have run during the request call
        // itself.
        assertArrayEquals(new int[2], got[0]);
    }
}
