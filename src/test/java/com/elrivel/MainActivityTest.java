/*
 * Exercises the main screen and the screens around it: the mediation screen that reports a splash
 * ad price and opens MainActivity, the bottom bar and its pages, the report made when the app is
 * left from a tab, the new-user guide mask, and routing by path. Assertions read Robolectric's
 * queue of started activities, the AdSdk log tag where events are written, and the requests
 * recorded by the stub server.
 */
package com.elrivel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.lanvelia.global.manager.ActivityStackManager;
import com.lanvelia.task.GuidanceType;
import com.module.library.arounter.ARouterHelper;
import com.module.library.utils.EventBusUtil;
import com.wealth.battery.AppRunner;
import com.wealth.battery.R;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fully set-up MainActivity, with Ui.settle calls before and after the build, for the
     * tests that need the screen drawn.
     */
    private MainActivity main() {
        Ui.settle(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        return main;
    }

    @Test
    public void theMediationScreenReportsTheSplashAdAndOpensTheMainScreen() throws Exception {
        Ui.settle(1000);
        // The 12.5f float in this extra has to come back as the string "12.5" in the ecpm
        // parameter of the stat request checked below.
        Intent intent = new Intent(app, ABMediationActivity.class).putExtra("req_key_ecpm", 12.5f);
        Activity mediation = Robolectric.buildActivity(ABMediationActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mediation.isFinishing());
        Ui.settle(300);
        assertEquals("12.5", StubServer.start().last("/api/v1/stat").params.get("ecpm"));
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 启动_初始化AB()  {ab_main=")));
    }

    @Test
    public void eachTabShowsItsPageOnATapOfTheBottomBar() {
        MainActivity main = main();
        // bound through the binding: the start card got its white rounded background
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Child 5 of the layout root is taken as the start card, so this check is tied to the
        // layout's child order.
        GradientDrawable card = (GradientDrawable) root.getChildAt(5).getBackground();
        // 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, card.getColor().getDefaultColor());
        assertEquals(11f, card.getCornerRadius(), 0.5f);

        // Each row pairs a tab label with a view name that only that tab's page shows.
        String[][] tabs = {{"走路赚", "home_step_tv"}, {"猜成语", "idiom_view"}, {"刮刮卡", "scratch_card"}, {"我的", "tv_user_coins"}, {"娱乐", "game_list"}};
        // Walking from the last tab to the first, each tap must show its own page and hide the
        // page tapped just before it. For i = 4, (4 + 1) % 5 wraps to 0, the first tab, which is
        // the one showing at start.
        for (int i = tabs.length - 1; i >= 0; i--) {
            assertTrue(Ui.tap(main, tabs[i][0]));
            assertNotNull(tabs[i][1], Ui.find(main, tabs[i][1]));
            assertNull(Ui.find(main, tabs[(i + 1) % tabs.length][1]));
        }
        // each tap is posted to the pages: "me" counted its own
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 我的-点击(30196)")));
    }

    @Test
    public void leavingTheAppFromATabReportsThatTabsPage() throws Exception {
        // screens of earlier tests were never stopped: none counts as started
        java.lang.reflect.Field started = ActivityStackManager.class.getDeclaredField("started");
        started.setAccessible(true);
        // setInt on the singleton changes only this counter; the earlier screens themselves are
        // left as they are.
        started.setInt(ActivityStackManager.INSTANCE, 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.settle(500);
        assertTrue(Ui.tap(c.get(), "我的"));
        c.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 我的-跳出")));
        // Only the tab shown when leaving is reported; the first tab, shown before the tap, must
        // not be.
        assertFalse(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 走路赚-跳出")));
    }

    @Test
    public void theNewUserGuideMasksTheScreenButItsTabAndATapThereEndsIt() {
        MainActivity main = main();
        EventBusUtil.post(GuidanceType.SCRATCH);
        Ui.settle(1000);
        View mask = main.findViewById(R.id.main_guidance_view);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // Child 2 of the bar's first child is the third tab, the one the SCRATCH guide points at;
        // pager item 2, checked at the end, is the same tab.
        View tab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.containerNavigation)).getChildAt(0)).getChildAt(2); // 刮刮卡
        int[] at = new int[2];
        int[] origin = new int[2];
        tab.getLocationInWindow(at);
        mask.getLocationInWindow(origin);
        // x is the tab's horizontal centre relative to the mask, so both taps below fall in the
        // tab's column.
        float x = at[0] - origin[0] + tab.getWidth() / 2f;
        // y = 10 is in the tab's column but above the tab, so this tap must leave the mask up.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        Ui.settle(500);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // This tap lands at the tab's centre, so it must end the guide and switch the pager to the
        // tab's page.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, at[1] - origin[1] + tab.getHeight() / 2f, 0));
        Ui.settle(500);
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void aRouteOpensItsScreenAndAnUnknownOneNothing() {
        Ui.settle(500);
        ARouterHelper.navigate("/main/main/MainActivity");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An unknown path returns null and starts no activity.
        assertNull(ARouterHelper.navigate("/nowhere/nowhere/NoActivity"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
