/*
 * Checks BalanceManager against the gold count held by the server. A refresh copies the gold and
 * its money value into myBalance, and a refresh refused because of a stale token leaves the
 * balance as it was.
 */
package com.lanvelia.balance;

import androidx.lifecycle.LiveData;

import com.lanvelia.global.util.http.AccountManager;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(AppRunner.class)
public class BalanceManagerTest {
    @Test
    public void aRefreshShowsTheServersNumbers() {
        Ui.settle(1000);
        Store.INSTANCE.addGold(12345);
        BalanceManager.INSTANCE.updateBalances(true);
        Ui.settle(300);
        MyBalance balance = BalanceManager.INSTANCE.getMyBalance().getValue();
        assertEquals(12345, balance.getGold());
        // 12345 gold shows as "1.2345" money, so in these numbers 10000 gold make one unit.
        assertEquals("1.2345", balance.getEqualCurrency());
        assertEquals(12345, BalanceManager.INSTANCE.currentGold());
        assertEquals(1.2345f, BalanceManager.INSTANCE.currentMoney(), 1e-4f);
    }

    @Test
    public void aRefusedRefreshLeavesTheBalanceAsItWas() {
        Ui.settle(1000);
        Store.INSTANCE.addGold(500);
        BalanceManager.INSTANCE.updateBalances(true);
        Ui.settle(300);
        Store.INSTANCE.addGold(500);
        AccountManager.setToken("stale");
        // After a second 500 is added, the stale token makes this refresh fail. Its LiveData stays
        // empty, and the balance keeps the earlier 500.
        LiveData<MyBalance> refused = BalanceManager.INSTANCE.updateBalances(true);
        Ui.settle(300);
        assertNull(refused.getValue());
        assertEquals(500, BalanceManager.INSTANCE.currentGold());
    }
}
