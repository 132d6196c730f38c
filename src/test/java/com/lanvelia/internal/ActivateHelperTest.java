/*
 * Tests that the activation report goes out only after the privacy agreement, only once per event
 * type, and again after a failed attempt. sent counts the recorded calls to the activation path,
 * and activate triggers type 10 and settles.
 */
package com.lanvelia.internal;

import com.lanvelia.data.PrivacyData;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class ActivateHelperTest {
    private static long sent() throws Exception {
        return StubServer.start().calls.stream().filter(c -> c.path.equals("/api/v1/cb/activated")).count();
    }

    private static void activate() {
        ActivateHelper.INSTANCE.activate(10);
        Ui.settle(300);
    }

    @Test
    public void eachTypeIsReportedOnceAfterThePrivacyAgreement() throws Exception {
        Ui.settle(1000);
        activate();
        // An attempt before the agreement sends nothing and does not use up the type, so the later
        // activate still reports it.
        assertEquals(0, sent());
        PrivacyData.Companion.agreePrivacy();
        activate();
        activate();
        assertEquals(1, sent());
        assertEquals("10", StubServer.start().last("/api/v1/cb/activated").params.get("eventType"));
    }

    @Test
    public void aReportRefusedOrUnansweredIsSentAgain() throws Exception {
        Ui.settle(1000);
        PrivacyData.Companion.agreePrivacy();
        // Four attempts give a total of 2. The refused call and the accepted one are counted, the
        // one made while down is not, and the fourth attempt sends nothing because the type is
        // already reported.
        Store.INSTANCE.down = true;
        activate();
        Store.INSTANCE.down = false;
        Store.INSTANCE.errorCode = 500;
        activate();
        Store.INSTANCE.errorCode = 0;
        activate();
        activate();
        assertEquals(2, sent());
    }
}
