/*
 * Shows a reward video through the helper on a plain host screen and records each reward result
 * the callback reports. Filled, it shows the placeholder video, whose close float pays only on the
 * close button. With no fill, the callback hears false once and nothing is drawn.
 */
package com.lanvelia.task;

import android.app.Activity;
import android.view.View;

import com.calrenor.shell.AdIdManager;
import com.calrenor.shell.AdKey;
import com.calrenor.shell.ShellPosition;
import com.dalnora.Ads;
import com.dalnora.model.ad.load.cache.AdCacheManager;
import com.lanvelia.about.AboutActivity;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class RewardVideoHelperTest {
    /**
     * Holds the callback's results in order. JUnit makes a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<Boolean> results = new ArrayList<>();

    /**
     * Resets the static no-fill flag so it does not reach later tests.
     */
    @After
    public void fill() {
        MediationAdLoader.noFill = false;
    }

    /**
     * Marks the ads ready, opens the about screen as host, and asks for the video at the ad id for
     * this position and key. It then settles so the result or the video has arrived.
     */
    private Activity show() {
        Ads.ready();
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new RewardVideoHelper().showRewardVideoAd(activity, AdIdManager.INSTANCE.getAdId(ShellPosition.BAOXIANG, AdKey.TANKUANGQIAN, null),
                r -> {
                    results.add(r);
                    return Unit.INSTANCE;
                });
        Ui.settle(500);
        return activity;
    }

    @Test
    public void thePlaceholderVideoRewardsWhenClosed() {
        Activity activity = show();
        assertNotNull(Ui.find(activity, "Ad"));
        assertNotNull(Ui.find(activity, "观看完整视频可获得奖励"));
        // the close float: "not interested" asks first, "continue" goes back to the video
        assertTrue(Ui.tap(activity, "不感兴趣"));
        assertTrue(Ui.tap(activity, "继续观看"));
        assertNull(Ui.find(activity, "继续观看"));
        // Neither float button pays: the results list is still empty.
        assertTrue(results.isEmpty());
        assertTrue(Ui.tap(activity, "btn_close"));
        // Only the close button rewards, and it does so exactly once, with true.
        assertEquals(List.of(true), results);
        assertNull(Ui.dialog());
    }

    @Test
    public void withoutFillTheCallerHearsNoRewardAndNothingShows() {
        // Blocks fresh loads and clears the cache so no cached video can be shown.
        MediationAdLoader.noFill = true;
        AdCacheManager.INSTANCE.getCache().clear();
        Activity activity = show();
        // The callback is called once, with false, and not left waiting.
        assertEquals(List.of(false), results);
        assertNull(Ui.find(activity, "Ad"));
        assertNull(Ui.dialog());
    }
}
