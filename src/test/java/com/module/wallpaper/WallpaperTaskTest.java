/*
 * Runs a WallpaperTask inside a TaskChain from a bare activity, answers the permission screen it
 * starts, and checks the live wallpaper preview intent that follows. A second run of a new chain
 * must start nothing.
 */
package com.module.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.lanvelia.flow.TaskChain;
import com.lanvelia.global.PermissionRequestingActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper is offered once, after the storage permissions, with the app's own wallpaper service. */
@RunWith(AppRunner.class)
public class WallpaperTaskTest {
    @Test
    public void theLiveWallpaperPreviewOpensOnceWithTheAppsWallpaper() {
        // A plain Activity is enough as the host, since the test reads only the starts it records.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The first run starts the permission request screen before anything else.
        new TaskChain(new WallpaperTask(home)).start();
        Intent ask = shadowOf(home).getNextStartedActivity();
        Activity prompt = Robolectric.buildActivity(PermissionRequestingActivity.class, ask).setup().get();
        // Granting every requested permission lets the task go on to the preview.
        Ui.answerPermissions(prompt, true);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview must name the app's own StaticWallpaper service as its component.
        assertEquals(new ComponentName(home, StaticWallpaper.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Clearing the recorded starts ensures the null check below sees only what the second run
        // starts.
        shadowOf(home).clearNextStartedActivities();
        new TaskChain(new WallpaperTask(home)).start();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
