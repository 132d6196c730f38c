/*
 * Records past eCPM values per ad format, resets the SDK init flag, and starts the ad manager. It
 * then checks each format's bucket, the init log line, and that a later start does not recompute
 * the buckets.
 */
package com.synovan;

import com.lanvelia.ad.AdManager2;
import com.synovan.ads.TTAdManagerHolder;
import com.synovan.ads.db.AdInfoRepository;
import com.wealth.battery.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The mediation start sorts the user into eCPM buckets from the ads shown before. */
@RunWith(AppRunner.class)
public class MediationLibTest {
    @Test
    public void theStartBucketsEachFormatsAverageEcpmOncePerProcess() {
        // Rewarded video gets two records averaging (40 + 55) / 2 = 47.5, which falls in the 40-50
        // bucket; the open format's single 320 lands in 300+.
        AdInfoRepository.INSTANCE.add("rvideo", 40f);
        AdInfoRepository.INSTANCE.add("rvideo", 55f);
        AdInfoRepository.INSTANCE.add("open", 320f);
        // as in a fresh process
        TTAdManagerHolder.INSTANCE.setSInit(false);
        AdManager2.start();
        assertEquals("40-50", MediationLib.INSTANCE.getEcpmGear("rvideo"));
        assertEquals("300+", MediationLib.INSTANCE.getEcpmGear("open"));
        // A format with no records gets an empty bucket.
        assertEquals("", MediationLib.INSTANCE.getEcpmGear("ins"));
        // The init event logged under the AdSdk tag must carry the rewarded video bucket.
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.startsWith("event 广告SDK初始化") && l.msg.contains("rvideo=40-50")));
        // A new 300 would raise the average to (40 + 55 + 300) / 3 ≈ 131.7, but a second start in
        // the same process keeps 40-50.
        AdInfoRepository.INSTANCE.add("rvideo", 300f);
        AdManager2.start();
        assertEquals("40-50", MediationLib.INSTANCE.getEcpmGear("rvideo"));
    }
}
