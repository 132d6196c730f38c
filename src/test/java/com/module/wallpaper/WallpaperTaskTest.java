package com.module.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.elrivel.MainActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WallpaperTaskTest {
    private MainActivity home() {
        Ui.settle(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        while (Ui.dialog() != null) {
            Ui.dialog().dismiss();
            Ui.settle(500);
        }
        return main;
    }

    @Test
    public void theHomeOffersTheLiveWallpaperOnceAfterStorageIsAllowed() {
        MainActivity main = home();
        System.out.println("PERM " + shadowOf(main).getLastRequestedPermission());
        Ui.answerPermissions(main, true);
        Ui.settle(300);
        ShadowActivity.IntentForResult offer = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(offer);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, offer.intent.getAction());
        assertEquals(StaticWallpaper.class.getName(), ((ComponentName) offer.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());

        MainActivity again = home();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }
}
