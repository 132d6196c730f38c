/*
 * Drives the launch splash ad through the privacy agreement and the permission screen, then checks
 * three outcomes: a filled ad, no fill, and an ad that arrives too late. The shared helper agrees
 * and allows. Each case then lets Robolectric's clock run and checks, through a second helper,
 * that the splash finished and started the mediation activity.
 */
package com.lanvelia.splash;

import android.app.Activity;
import android.content.Intent;

import com.base.thread.BackgroundExecutor;
import com.dalnora.model.ad.load.cache.AdCacheManager;
import com.elrivel.ABMediationActivity;
import com.elrivel.splash.SplashActivity;
import com.lanvelia.global.PermissionRequestingActivity;
import com.lanvelia.global.sp.SpManager;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch splash ad, after the privacy and permission steps. */
@RunWith(AppRunner.class)
public class MediaSplashActivityTest {
    /**
     * Restores fill after every test, because the flag is static and would otherwise leak into
     * later tests.
     */
    @After
    public void fill() {
        MediationAdLoader.noFill = false;
    }

    /**
     * Builds the splash and taps agree. It then takes the permission request the splash started
     * and grants it, so the splash can go on to load its ad.
     */
    private Activity agreeAndAllow() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.settle(100);
        assertTrue(Ui.tap(splash, "btn_agree"));
        Intent ask = shadowOf(splash.getApplication()).getNextStartedActivity();
        Ui.answerPermissions(Robolectric.buildActivity(PermissionRequestingActivity.class, ask).setup().get(), true);
        return splash;
    }

    /**
     * Going on means two things: the splash is finishing, and the next activity it started is the
     * mediation activity.
     */
    private void assertWentOn(Activity splash) {
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash.getApplication()).getNextStartedActivity();
        assertEquals(ABMediationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAdShowsAfterTheAgreementAndClosesByItselfIntoTheApp() {
        Activity splash = agreeAndAllow();
        Ui.settle(1000);
        assertNotNull(Ui.find(splash, "Ad"));
        assertFalse(splash.isFinishing());
        // The first display must have counted exactly one splash-ad showing in preferences.
        assertEquals(1, SpManager.getInstance().getInt("key_show_splash_ad_times", 0));
        // With no tap, five more seconds are enough for the ad to close itself and leave no dialog
        // behind.
        Ui.settle(5000);
        assertNull(Ui.dialog());
        assertWentOn(splash);
    }

    @Test
    public void withoutFillTheAppGoesOnAtOnce() {
        // Refuses new loads and empties the cache, so no earlier ad can stand in for the missing
        // fill.
        MediationAdLoader.noFill = true;
        AdCacheManager.INSTANCE.getCache().clear();
        Activity splash = agreeAndAllow();
        Ui.settle(1000);
        assertNull(Ui.dialog());
        assertWentOn(splash);
    }

    @Test
    public void anAdLateBeyondTheWaitIsNotShown() throws Exception {
        AdCacheManager.INSTANCE.getCache().clear();
        // The latch holds the executor's thread until released. The task returns Unit because the
        // executor takes a Kotlin function.
        CountDownLatch slow = new CountDownLatch(1);
        // the ad loader's thread is busy past the splash's 8 s wait
        BackgroundExecutor.INSTANCE.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
            return Unit.INSTANCE;
        });
        Activity splash = agreeAndAllow();
        // At 7.5 s the 8 s wait is not over, so the splash must still be open.
        Ui.settle(7500);
        assertFalse(splash.isFinishing());
        // By 8.5 s the wait has run out and the splash must have gone on without the ad.
        Ui.settle(1000);
        assertWentOn(splash);
        // Frees the loader thread so the late ad can arrive. The next checks show it opens no
        // dialog over the app.
        slow.countDown();
        Ui.settle(500);
        assertNull(Ui.dialog());
    }
}
