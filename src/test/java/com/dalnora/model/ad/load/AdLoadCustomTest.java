/*
 * Drives AdLoadCustom.loadAd against the shared ad cache and the mediation loader, and records
 * each callback's ad or message in results. Each test starts with an empty cache. Two tests change
 * fill or the ads switch, and the @After step puts both back so later tests in the same JVM are
 * not affected. The tests cover loads that several requests share, the choice between preloaded
 * and cached ads by price, and the ads-off path.
 */
package com.dalnora.model.ad.load;

import android.content.Context;

import com.base.thread.BackgroundExecutor;
import com.dalnora.AdManager;
import com.dalnora.Ads;
import com.dalnora.manager.ark.ArkManager;
import com.dalnora.model.ad.load.cache.AdCacheManager;
import com.synovan.MediationAd;
import com.synovan.ads.MediationAdLoader;
import com.synovan.request.MediationRequestBuilder;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Loading a placement: the cache, requests waiting on one load, no fill, ads off. */
@RunWith(AppRunner.class)
public class AdLoadCustomTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    @Before
    public void ready() {
        Ads.ready();
        AdCacheManager.INSTANCE.getCache().clear();
    }

    @After
    public void fill() {
        MediationAdLoader.noFill = false;
        AdManager.getInstance().setEnabled(true);
    }

    private void load(String subScene) {
        AdLoadCustom.INSTANCE.loadAd(context, subScene, null, (ok, ad, msg) -> {
            // An ad on success, otherwise the message string, so one list holds both kinds and can
            // be compared with List.of.
            results.add(ok ? ad : msg);
            return Unit.INSTANCE;
        });
    }

    /** Two requests while the loader's thread is busy: one load, both served with the same ad. */
    private void loadTwiceAtOnce(String subScene) {
        // The task below blocks the executor's thread on this latch, so both loads queue behind it
        // and no callback can run before countDown.
        CountDownLatch busy = new CountDownLatch(1);
        BackgroundExecutor.INSTANCE.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
            return Unit.INSTANCE;
        });
        load(subScene);
        load(subScene);
        // Neither request has been answered yet: both are still waiting behind the blocked task.
        assertTrue(results.isEmpty());
        busy.countDown();
        Ui.settle(300);
    }

    private static MediationAd ad(String scene, double price) {
        String unit = ArkManager.INSTANCE.getAdUnitId(scene);
        MediationAd ad = new MediationAd(new MediationRequestBuilder().setSceneId(scene).setAdUnitId(unit).setBusiness("native").build(), price);
        // Keyed by the scene's unit id, so each helper call puts the ad where a load for that
        // scene's placement looks.
        AdCacheManager.INSTANCE.getCache().put(unit, ad);
        return ad;
    }

    @Test
    public void requestsWaitingOnOneLoadAllGetItsAdOrItsFailure() {
        loadTwiceAtOnce("通用_原生");
        assertEquals(2, results.size());
        assertNotNull(results.get(0));
        assertSame(results.get(0), results.get(1));

        results.clear();
        AdCacheManager.INSTANCE.getCache().clear();
        // With no fill, each of the two waiting requests must get the same no-fill message.
        MediationAdLoader.noFill = true;
        loadTwiceAtOnce("通用_原生");
        assertEquals(List.of("无广告填充", "无广告填充"), results);
    }

    @Test
    public void aCachedAdBeatsThePreloadedOneOnlyWithAHigherPrice() {
        MediationAd preloaded = ad("预加载_原生", 20);
        ad("通用_原生", 20);
        // Both ads cost 20: with equal prices the preloaded ad is served, not the cached one.
        load("锁屏_原生");
        MediationAd higher = ad("通用_原生", 25);
        // Now a cached ad at 25 outbids the preloaded 20, so it is served and marked with the
        // cache source.
        load("锁屏_原生");
        assertEquals(List.of(preloaded, higher), results);
        assertEquals("预加载", preloaded.getSource());
        assertEquals("缓存", higher.getSource());
    }

    @Test
    public void withAdsOffNothingLoads() {
        // The @After step turns ads back on for the following tests.
        AdManager.getInstance().setEnabled(false);
        load("通用_原生");
        assertEquals(List.of("广告关闭"), results);
    }
}
