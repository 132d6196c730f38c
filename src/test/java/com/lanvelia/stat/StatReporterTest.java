/*
 * Checks that an event sent with parameters reaches the ad layer's report, which logs it under the
 * "AdSdk" tag.
 */
package com.lanvelia.stat;

import com.wealth.battery.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class StatReporterTest {
    @Test
    public void anEventGoesToTheAdLayersReportWithItsParameters() {
        StatReporter.getInstance().onEventWithParams("签到_点击", "30001", new StatParam("day", 3), null);
        // Expected log line format: the name, the id in parentheses, two spaces, then the
        // parameters as a map.
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.equals("event 签到_点击(30001)  {day=3}")));
    }
}
