/*
 * Opens the video variant of NewsHostActivity twice in one test. It taps two videos per visit and
 * counts AdSdk log lines per event and parameter: the page-entry event once per visit, and the
 * play and ad-report events cumulatively.
 */
package com.module.newslibrary;

import android.app.Activity;
import android.content.Intent;

import com.module.gamelibrary.NewsHostActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The short videos: plays are counted by kind and place, the page's entry once per visit, ad items as tasks. */
@RunWith(AppRunner.class)
public class NewsFragmentTest {
    /**
     * Counts AdSdk log messages that start with the event's call form and contain every given
     * parameter substring. Logs are not cleared between the two visits, so the counts grow.
     */
    private static long logged(String event, String... params) {
        return ShadowLog.getLogsForTag("AdSdk").stream().filter(l -> l.msg.startsWith("event " + event + "()")
                && java.util.Arrays.stream(params).allMatch(l.msg::contains)).count();
    }

    @Test
    public void thePlaysAndTheVisitsAreCounted() {
        Ui.settle(1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsHostActivity.class).putExtra("video", true);
        // Both visits reuse one intent. The entry event matched with source equal to the visit
        // number stays at exactly 1, while ad plays and SHOW reports reach the visit count.
        for (int visit = 1; visit <= 2; visit++) {
            ActivityController<NewsHostActivity> controller = Robolectric.buildActivity(NewsHostActivity.class, intent).setup();
            Activity host = controller.get();
            Ui.settle(300);
            assertNotNull(Ui.find(host, "视频 1"));
            Ui.tap(host, "视频 1");
            Ui.tap(host, "视频 2");
            assertNotNull(Ui.find(host, "Ad"));
            assertEquals(1, logged("短视频_展示", "{source=" + visit + "}"));
            assertEquals(visit, logged("短视频_播放", "type=ad", "info_value=3"));
            assertEquals(visit, logged("任务_广告上报", "action=SHOW"));
            // The long settle lets the ad run long enough for its REWARDED report. Tearing the
            // controller down lets the second visit start a new page.
            Ui.settle(15_000);
            assertEquals(visit, logged("任务_广告上报", "action=REWARDED"));
            controller.pause().stop().destroy();
        }
    }
}
