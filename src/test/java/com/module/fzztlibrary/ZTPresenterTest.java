/*
 * Checks that a misclick rate stored for one ad id reaches AdUtil after startup: with rate 100
 * under misclick_id_guaguaka, slot reward_GUAGUAKA_1 with AD_SOURCE_CSJ counts as a misclick,
 * reward_CHENGYU_1 does not, and the task switch reads true.
 */
package com.module.fzztlibrary;

import com.lanvelia.abtest.AdUtil;
import com.lanvelia.ad.AdSwitch;
import com.lanvelia.ad.AdSwitch2;
import com.lanvelia.ad.misclick.AdSourceType;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad strategy fetched after the login: its misclick rates and switches take effect. */
@RunWith(AppRunner.class)
public class ZTPresenterTest {
    @Test
    public void theStrategysMisclickRateAndSwitchesTakeEffect() {
        Store.INSTANCE.misclick.put("misclick_id_guaguaka", 100);
        try {
            Ui.settle(1000);
            assertTrue(AdUtil.isMisclick("reward_GUAGUAKA_1", AdSourceType.AD_SOURCE_CSJ, 0));
            assertFalse(AdUtil.isMisclick("reward_CHENGYU_1", AdSourceType.AD_SOURCE_CSJ, 0));
            assertTrue(AdSwitch2.getSwitch(AdSwitch.TASK_SWITCH, false));
        } finally {
            // Reset in finally so the rate of 100 does not carry into later tests when an
            // assertion fails.
            AdUtil.addMisclickRateValue("misclick_id_guaguaka", 0);
        }
    }
}
