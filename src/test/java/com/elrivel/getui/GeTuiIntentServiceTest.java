/*
 * Checks that delivering and then clicking one push through PushManager, both with the same task
 * id, each write an event carrying that id under the AdSdk log tag. logged matches by substring,
 * so the log line may carry other text around the expected event.
 */
package com.elrivel.getui;

import com.igexin.sdk.PushManager;
import com.wealth.battery.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/** A push shown and tapped reaches the app's push service and is counted. */
@RunWith(AppRunner.class)
public class GeTuiIntentServiceTest {
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdk")) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void aShownAndAClickedPushAreCounted() {
        assertTrue(PushManager.getInstance().deliverNotification("task7"));
        assertTrue(PushManager.getInstance().clickNotification("task7"));
        assertTrue(logged("event sdkpush_show(30183)  {sdkpush_id=task7}"));
        assertTrue(logged("event sdkpush_click(30184)  {sdkpush_id=task7}"));
    }
}
