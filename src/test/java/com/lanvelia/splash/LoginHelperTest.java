/*
 * Checks the visitor login that runs at start-up against the stub server. A success leaves the
 * stub's token and user key in the account store and puts that token on a later balance request. A
 * refused or unanswered login stores no token and calls the listener's failure method.
 */
package com.lanvelia.splash;

import com.lanvelia.balance.BalanceManager;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.http.AccountManager;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(AppRunner.class)
public class LoginHelperTest {
    @Test
    public void theStartLogsInAndLaterRequestsCarryTheToken() throws Exception {
        // Lets the app's own start-up login finish before anything is read.
        Ui.settle(1000);
        Store st = Store.INSTANCE;
        assertNotNull(st.token);
        assertEquals(st.token, AccountManager.getToken());
        assertEquals(st.uk, AccountManager.getUk());
        // The visitor-login request the stub recorded must have carried this sid parameter.
        assertEquals("a1b2c3d4e5f60718", StubServer.start().last("/api/v1/login/visitor").params.get("sid"));

        BalanceManager.INSTANCE.updateBalances(true);
        Ui.settle(300);
        assertEquals(st.token, StubServer.start().last("/api/v1/user/balances").headers.get("authorization"));
    }

    @Test
    public void aLoginRefusedOrUnansweredStoresNoTokenAndSaysSo() {
        Ui.settle(1000);
        // Clears the token the start-up login stored, so the final check shows that neither
        // attempt wrote one.
        AccountManager.setToken("");
        // This is a one-element array because the anonymous listener can only capture an
        // effectively final local, while the element itself can still change.
        int[] failures = {0};
        LoginHelper.OnMoneyLoginListener listener = new LoginHelper.OnMoneyLoginListener() {
            @Override
            public void onLoginSucceeded() {
            }

            @Override
            public void onLoginFailed() {
                failures[0]++;
            }
        };
        Store.INSTANCE.errorCode = 500;
        new LoginHelper().login(RuntimeEnvironment.getApplication(), listener, true);
        Ui.settle(300);
        // Reset to 0 so the second attempt fails only because the stub does not answer.
        Store.INSTANCE.errorCode = 0;
        Store.INSTANCE.down = true;
        new LoginHelper().login(RuntimeEnvironment.getApplication(), listener, true);
        Ui.settle(300);
        assertEquals(2, failures[0]);
        assertEquals("", AccountManager.getToken());
        // It reads 0 rather than the -1 default, so the success-time key still holds 0 after both
        // failures.
        assertEquals(0, SpManager.getInstance().getLong("key_login_succeed_time", -1));
    }
}
