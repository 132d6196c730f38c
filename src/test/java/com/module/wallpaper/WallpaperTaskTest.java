package com.module.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.elrivel.MainActivity;
import com.lanvelia.global.PermissionRequestingActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WallpaperTaskTest {
    /** The home tab as a new user sees it, the new-user gift declined. */
    private MainActivity home() {
        Ui.settle(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        Ui.tap(main, "放弃领取");
        Ui.settle(1000);
        return main;
    }

    @Test
    public void theHomeOffersTheLiveWallpaperOnceAfterStorageIsAllowed() {
        MainActivity main = home();
        Intent prompt;
        do prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (prompt != null && !prompt.getComponent().getClassName().equals(PermissionRequestingActivity.class.getName()));
        assertNotNull("no storage prompt", prompt);
        Activity ask = Robolectric.buildActivity(PermissionRequestingActivity.class, prompt).setup().get();
        Ui.answerPermissions(ask, true);
        Ui.settle(300);
        ShadowActivity.IntentForResult offer = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(offer);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, offer.intent.getAction());
        assertEquals(StaticWallpaper.class.getName(), ((ComponentName) offer.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());

        home();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
            assertNotEquals(PermissionRequestingActivity.class.getName(), String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }
}
