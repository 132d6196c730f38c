/*
 * Checks that a reload through the lanvelia AdManager preloads a splash ad into the shared ad
 * cache under the preload placement's unit. It also checks that a later splash request for the
 * common placement is handed that same object instead of starting a new load. The cache is cleared
 * first, so the entry found can only come from this reload.
 */
package com.dalnora.model.ad;

import com.dalnora.AdManager;
import com.dalnora.Ads;
import com.dalnora.manager.ark.ArkManager;
import com.dalnora.model.ad.load.AdLoadCustom;
import com.dalnora.model.ad.load.cache.AdCacheManager;
import com.lanvelia.about.AboutActivity;
import com.synovan.MediationAd;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(AppRunner.class)
public class AdPreloadManagerTest {
    @Test
    public void aReloadPreloadsTheNextSplashWhichASplashThenTakes() {
        Ads.ready();
        AdCacheManager.INSTANCE.getCache().clear();
        // the A/B answer has come, without mixing config
        AdManager.getInstance().saveAbData(null);
        Robolectric.buildActivity(AboutActivity.class).setup();
        com.lanvelia.ad.AdManager.reload();
        Ui.settle(300);
        MediationAd preloaded = AdCacheManager.INSTANCE.getCache().get(ArkManager.INSTANCE.getAdUnitId("预加载_开屏"));
        assertNotNull(preloaded);
        assertEquals("open", preloaded.getAdFormat());
        // assertSame rather than equality: the splash lookup must return the cached instance
        // itself.
        assertSame(preloaded, AdLoadCustom.INSTANCE.getSplash(ArkManager.INSTANCE.getAdUnitId("通用_开屏")));
    }
}
