/*
 * Checks that bringing the app back after it has been in the background longer than the tracker's
 * splash timeout starts SplashFrontActivity, and that a short absence starts nothing. The test
 * first empties the tracker's static activity stack by reflection. It then sets a 1000 ms timeout
 * and drives one AboutActivity through stop and restart twice. Finally it builds the splash from
 * the started intent and checks that an ad appears and the splash finishes.
 */
package com.dalnora.manager.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalnora.Ads;
import com.elrivel.splash.SplashFrontActivity;
import com.lanvelia.about.AboutActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash on return to the foreground. */
@RunWith(AppRunner.class)
public class ActivityLifecycleTrackerTest {
    @Test
    public void aReturnAfterTheTimeoutShowsTheHostsSplashWithTheAdPreloadedOnLeaving() throws Exception {
        // activities of earlier tests in this JVM were never stopped
        Field stack = ActivityLifecycleTracker.class.getDeclaredField("activityTaskStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear();
        Ads.ready();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AboutActivity> page = Robolectric.buildActivity(AboutActivity.class).setup();
        // Drops the starts made during setup, so the later getNextStartedActivity calls see only
        // what the return to the foreground started.
        shadowOf(app).clearNextStartedActivities();

        // the app's clock is the wall clock: the host's 30 s, shortened
        ActivityLifecycleTracker.INSTANCE.setSplashTimeoutMillis(1000);
        page.pause().stop();
        Ui.settle(100);
        page.restart().resume();
        // This round had no sleep, so well under 1000 ms of wall time passed and no splash may
        // start.
        assertNull(shadowOf(app).getNextStartedActivity());

        page.pause().stop();
        Ui.settle(100);
        // 1100 ms of real sleep is past the 1000 ms timeout set above, so this return must start
        // the splash.
        Thread.sleep(1100);
        page.restart().resume();
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashFrontActivity.class.getName(), front.getComponent().getClassName());

        // The splash is built from the very intent the tracker started, so it gets whatever extras
        // the tracker put there.
        Activity splash = Robolectric.buildActivity(SplashFrontActivity.class, front).setup().get();
        Ui.settle(500);
        assertNotNull(Ui.find(splash, "Ad"));
        Ui.settle(5000);
        assertTrue(splash.isFinishing());
    }
}
