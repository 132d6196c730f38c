/*
 * Turns on debug mode, starts the app's modules, and finds the floating log button among the views
 * added to the shadow window manager. A short tap opens the log screen, whose tag filter narrows
 * the list and whose clear button empties it.
 */
package com.syrenor.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivel.StepApplication;
import com.lanvelia.global.config.GlobalConfig;
import com.lanvelia.global.util.LogUtil;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In debug mode: the floating button opens the log screen, with the app's own logs by tag. */
@RunWith(AppRunner.class)
public class LogDetailActivityTest {
    @Test
    public void theButtonOpensTheAppsLogsByTag() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is global, so the finally block resets it for the other tests.
        GlobalConfig.debugMode = true;
        try {
            // Logs left by earlier tests are cleared first.
            LogStore.INSTANCE.clearLogs();
            ((StepApplication) app).initModules();
            // The shadow window manager lists the views added straight to the window, which is
            // where the floating button lives.
            ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            View button = windows.getViews().stream().filter(v -> v instanceof LogFloatButton).findFirst().orElse(null);
            assertNotNull(button);
            LogUtil.i("Login", "登陆成功");
            Ui.settle(1000);
            // A press at (5,5) and a release at (6,6) ten milliseconds later form a short, nearly
            // still touch, so it acts as a click and opens the screen.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 6, 6, 0));
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(LogDetailActivity.class.getName(), open.getComponent().getClassName());

            Activity screen = Robolectric.buildActivity(LogDetailActivity.class, open).setup().get();
            Ui.settle(300);
            RecyclerView list = screen.findViewById(R.id.log_list);
            // The count with no filter is the baseline for the tag filter below.
            int all = list.getAdapter().getItemCount();
            assertNotNull(Ui.find(screen, "全部"));
            assertNotNull(Ui.find(screen, "GVPresenter"));
            assertTrue(Ui.tap(screen, "ZTPresenter"));
            int zt = list.getAdapter().getItemCount();
            // The ZTPresenter filter must keep some logs but fewer than all.
            assertTrue(zt > 0 && zt < all);
            screen.findViewById(R.id.clearBtn).performClick();
            // Clearing empties the list shown on screen.
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            GlobalConfig.debugMode = false;
        }
    }
}
