/*
 * Checks, against the stub server, that requests carry the common headers and a signature over
 * their parameters, and that calls needing a token are held back without one. Each test waits for
 * the app start, agrees to privacy and triggers activation, then reads the calls StubServer
 * recorded. assertSigned recomputes the signature over a call's parameters minus its sign entry
 * and compares the two.
 */
package com.lanvelia.global.util.http;

import androidx.lifecycle.LiveData;

import com.lanvelia.balance.BalanceManager;
import com.lanvelia.balance.MyBalance;
import com.lanvelia.data.PrivacyData;
import com.lanvelia.internal.ActivateHelper;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(AppRunner.class)
public class UmkRetrofitUtilsTest {
    /**
     * Works on a copy, so removing sign leaves the recorded call as it was. The signature must
     * cover every other parameter, ts included, so a request without a timestamp fails here.
     */
    private static void assertSigned(StubServer.Call call) {
        Map<String, String> signed = new HashMap<>(call.params);
        String sign = signed.remove("sign");
        assertNotNull(signed.get("ts"));
        assertEquals(SignUtil.signParams(signed), sign);
    }

    @Test
    public void everyRequestCarriesTheCommonHeadersAndASignatureOfItsParameters() throws Exception {
        Ui.settle(1000);
        PrivacyData.Companion.agreePrivacy();
        ActivateHelper.INSTANCE.activate(10);
        Ui.settle(300);
        StubServer server = StubServer.start();
        StubServer.Call activation = server.last("/api/v1/cb/activated");
        assertSigned(activation);                                    // a GET: its query
        assertSigned(server.last("/api/v1/login/visitor"));          // a JSON POST: its fields
        Map<String, String> h = activation.headers;
        // authorization carries the token exactly as Store holds it, with no scheme prefix.
        assertEquals(Store.INSTANCE.token, h.get("authorization"));
        assertEquals(Store.INSTANCE.uk, h.get("uk"));
        assertEquals("a1b2c3d4e5f60718", h.get("aid"));
        assertEquals("4", h.get("appver"));
        assertEquals("default", h.get("channel"));
        assertEquals("0", h.get("sdkver"));
        // imei is sent as an empty string, not left out, so the lookup must not return null.
        assertEquals("", h.get("imei"));
    }

    @Test
    public void withoutATokenOnlyTheLoginAndActivationGoOut() throws Exception {
        Ui.settle(1000);
        // An empty token counts as none: the balance request must not go out and its LiveData
        // stays unset, while activation is still sent.
        AccountManager.setToken("");
        PrivacyData.Companion.agreePrivacy();
        LiveData<MyBalance> balance = BalanceManager.INSTANCE.updateBalances(false);
        ActivateHelper.INSTANCE.activate(11);
        Ui.settle(300);
        assertNull(StubServer.start().last("/api/v1/user/balances"));
        assertNull(balance.getValue());
        assertNotNull(StubServer.start().last("/api/v1/cb/activated"));
    }
}
