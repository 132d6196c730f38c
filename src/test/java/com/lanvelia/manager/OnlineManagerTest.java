/*
 * Tests that online time is counted from the return to the front and saved on leaving. A plain
 * Activity is stopped and restarted to make that return, and a listener keeps the latest seconds
 * it is given. After about 2.3 real seconds the main looper is idled so the ticks are delivered.
 * The screen is then stopped, and at least 2000 ms must be found in preferences.
 */
package com.lanvelia.manager;

import android.app.Activity;

import com.lanvelia.global.sp.SpManager;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(AppRunner.class)
public class OnlineManagerTest {
    @Test
    public void onlineTimeCountsFromTheReturnToTheFrontAndIsKeptOnLeaving() throws Exception {
        Ui.settle(300);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        screen.restart().resume();
        // A one-element array lets the lambda write the value it receives.
        long[] seconds = {0};
        Function1<Long, Unit> listener = s -> {
            seconds[0] = s;
            return Unit.INSTANCE;
        };
        OnlineManager online = OnlineManager.Companion.getInstance();
        online.addOnlineListener(listener);
        Thread.sleep(2300);
        shadowOf(getMainLooper()).idle();
        online.removeOnlineListener(listener);
        // The listener is removed first, so stopping the screen can only change the saved total,
        // which must be 2000 ms or more.
        screen.pause().stop();
        assertTrue(seconds[0] >= 2);
        assertTrue(SpManager.getInstance().getLong("user_online_time", 0L) >= 2000);
    }
}
