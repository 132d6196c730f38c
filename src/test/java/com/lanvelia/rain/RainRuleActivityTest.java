package com.lanvelia.rain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dalnora.Ads;
import com.elrivel.MainActivity;
import com.lanvelia.task.UserFactory;
import com.module.library.arounter.ARouterHelper;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class RainRuleActivityTest {
    /** The app started and signed in, without the rain config an earlier test in this sandbox left in RainManager. */
    static Application begin() throws Exception {
        ShadowChoreographer.setPaused(true);
        for (String name : new String[]{"config", "loading"}) {
            Field f = RainManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("loading") ? (Object) false : null);
        }
        Ui.settle(1000);
        Ads.ready();
        // as at any later start: the fake users fetched with the token (the first start asks before it has one)
        UserFactory.INSTANCE.requestUserData();
        Ui.settle(500);
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the phone's clock run on by d, running once what fell due meanwhile. */
    static void later(Duration d) throws Exception {
        // the wall clocks of the server and of the rain's config move on too
        Store.INSTANCE.clockOffset += d.toMillis();
        Field f = RainManager.class.getDeclaredField("startTime");
        f.setAccessible(true);
        f.setLong(null, f.getLong(null) - d.toMillis());
        ShadowSystemClock.advanceBy(d);
        ShadowLooper.idleMainLooper();
    }

    /** Lets ms pass on the phone, in steps of 100 ms, with no answer from the server awaited. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 100) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The time until a second after the next rain, which falls on the hour. */
    static Duration toRain() {
        return Duration.ofMillis(3_600_000 - Store.INSTANCE.now() % 3_600_000 + 1000);
    }

    /** Opens the route as the app does, returning the screen it starts. */
    static <T extends Activity> T open(Class<T> cls, String path) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ARouterHelper.navigate(path);
        return Robolectric.buildActivity(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    static String text(Activity a, String id) {
        return ((TextView) Ui.find(a, id)).getText().toString();
    }

    @Test
    public void theGamesTabOpensTheRulesWhichCountDownToTheHourlyRainAndLeadIntoTheRound() throws Exception {
        Application app = begin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        assertTrue(Ui.tap(main, "娱乐"));
        shadowOf(app).clearNextStartedActivities();
        assertTrue(Ui.tap(main, "红包雨"));
        RainRuleActivity rules = Robolectric.buildActivity(RainRuleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Ui.settle(1000);
        assertEquals("每天24场红包雨 整点开抢 ", text(rules, "rain_rule_top_title"));
        assertEquals("红包雨时间：每天每个整点开始，每场60秒", text(rules, "rain_time_desc"));
        // not bound to WeChat yet: the bind button stands where the countdown would
        assertNotNull(Ui.find(rules, "绑定微信，抢红包可提现"));

        // the page scheduled the rain by the phone's clock, some real seconds before
        later(toRain().plusSeconds(30));
        Intent begin = shadowOf(app).getNextStartedActivity();
        assertTrue(begin.getBooleanExtra("GameBegin", false));
        RainRuleActivity countdown = Robolectric.buildActivity(RainRuleActivity.class, begin).setup().get();
        assertEquals("10", text(countdown, "rule_count_down_num"));
        Ui.settle(10000);
        assertTrue(countdown.isFinishing());
        assertEquals(RainChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
