/*
 * Tests that a screen-off broadcast opens the lock page, whose boost shortcut finishes it and
 * starts BoostListActivity with the side extra set. The extra is read with a false default, so the
 * test fails if the flag is missing.
 */
package com.lanvelia.manager;

import android.app.Activity;
import android.content.Intent;

import com.module.ToolScreens;
import com.module.boost.BoostListActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.PicturesVarActivity;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class SideManagerTest {
    @Test
    public void theScreenGoingOffBringsTheLockPageWhoseShortcutOpensBoostFromTheSide() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Ui.settle(300);
        Activity lock = ToolScreens.started(PicturesVarActivity.class);
        assertTrue(Ui.tap(lock, "tv_lock_boost"));
        assertTrue(lock.isFinishing());
        BoostListActivity boost = ToolScreens.started(BoostListActivity.class);
        assertTrue(boost.getIntent().getBooleanExtra("side", false));
    }
}
