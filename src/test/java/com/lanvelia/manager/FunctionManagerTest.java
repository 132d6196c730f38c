/*
 * Tests that after login the strategy service's ban list, which the stub serves as comma-separated
 * ids, turns off the allow state of those functions and is saved as received. It also tests that a
 * later fetch that is refused or unanswered keeps the earlier bans. PresenterManager start and
 * stop are run to make the app fetch again, and the A/B status must stay LOADED throughout.
 */
package com.lanvelia.manager;

import com.calrenor.shell.ABTestUtil;
import com.lanvelia.global.sp.SpManager;
import com.module.fzztlibrary.PresenterManager;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.lanvelia.manager.FunctionManager.FunctionType.APP_WALL;
import static com.lanvelia.manager.FunctionManager.FunctionType.DAILY_TASK;
import static com.lanvelia.manager.FunctionManager.FunctionType.SCRATCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class FunctionManagerTest {
    @Test
    public void afterTheLoginTheStrategyServiceBansFunctions() {
        // With ids 3 and 6 banned, DAILY_TASK and APP_WALL must read false, while SCRATCH, not in
        // the list, stays allowed.
        Store.INSTANCE.bannedFunctions = "3,6";
        Ui.settle(1000);
        FunctionManager f = FunctionManager.INSTANCE;
        assertFalse(f.getAllowState(DAILY_TASK).getValue());
        assertFalse(f.getAllowState(APP_WALL).getValue());
        assertTrue(f.getAllowState(SCRATCH).getValue());
        // The raw list is kept in preferences under this key exactly as the stub sent it.
        assertEquals("3,6", SpManager.getInstance().getString("key_ban_function_4", ""));
        // the A/B plan came first: a group, and the strategy loaded
        assertTrue(ABTestUtil.INSTANCE.isUserB() || "a".equals(ABTestUtil.INSTANCE.getUserValue()));
        assertEquals(ABTestUtil.AB_STATUS.LOADED, ABTestUtil.INSTANCE.getAbStatus());
    }

    @Test
    public void aStrategyRefusedOrUnansweredKeepsTheBansKnown() {
        Store.INSTANCE.bannedFunctions = "3";
        Ui.settle(1000);
        // The stub now serves an empty list, so the DAILY_TASK ban survives only if the refused
        // and the unanswered fetch both leave the saved bans alone.
        Store.INSTANCE.bannedFunctions = "";
        Store.INSTANCE.errorCode = 500;
        PresenterManager.INSTANCE.start();
        PresenterManager.INSTANCE.stop();
        Ui.settle(300);
        Store.INSTANCE.errorCode = 0;
        Store.INSTANCE.down = true;
        PresenterManager.INSTANCE.start();
        PresenterManager.INSTANCE.stop();
        Ui.settle(300);
        assertFalse(FunctionManager.INSTANCE.getAllowState(DAILY_TASK).getValue());
        assertEquals(ABTestUtil.AB_STATUS.LOADED, ABTestUtil.INSTANCE.getAbStatus());
    }
}
