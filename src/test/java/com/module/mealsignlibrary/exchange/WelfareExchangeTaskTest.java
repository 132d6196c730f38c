/*
 * Walks the meal card on the main screen's profile tab from a seeded state: ads ready, a logged-in
 * account with WeChat bound, 5000 gold, and today's meal task done with its reward taken. The flow
 * goes through the card's withdraw dialog and a rewarded video that must be closed. The test then
 * checks the withdrawal request's amount, the gold deducted, the preference that marks today's
 * exchange done, and the withdraw-detail screen started afterwards.
 */
package com.module.mealsignlibrary.exchange;

import android.app.Activity;
import android.widget.TextView;

import com.dalnora.Ads;
import com.elrivel.MainActivity;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.http.AccountManager;
import com.lanvelia.main.WithdrawDetailActivity;
import com.module.mealsignlibrary.R;
import com.module.mealsignlibrary.interceptor.MealSignPrefs;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WelfareExchangeTaskTest {
    @Test
    public void theMealCardOfTheMeTabWithdrawsTheNewUserAmountToWechat() throws Exception {
        ShadowChoreographer.setPaused(true);
        Ui.settle(1000);
        Ads.ready();
        AccountManager.setLoginState(1);
        Store.INSTANCE.wechat = true;
        Store.INSTANCE.gold = 5000;
        // today's meal task is done and its reward taken: the card offers the withdrawal
        SpManager.getInstance().putInt("meal_sign_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // These preferences are written before MainActivity is built, so the card's state is
        // already in place when the profile tab first shows it.
        MealSignPrefs.instance.setFirstShow(false);
        MealSignPrefs.instance.setTaskRewardObtained(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        assertTrue(Ui.tap(main, "我的"));
        Ui.settle(1000);
        assertEquals("立即提现", ((TextView) main.findViewById(R.id.meal_sign_btn)).getText().toString());
        // The button is clicked directly and the dialog button is tapped after it. The withdrawal
        // request is checked only after the rewarded video is closed.
        main.findViewById(R.id.meal_sign_btn).performClick();
        assertTrue(Ui.tap(main, "meal_sign_dialog_btn"));
        Ui.settle(1000);
        assertNotNull(Ui.find(main, "Ad"));
        assertTrue(Ui.tap(main, "btn_close"));
        Ui.settle(1000);

        // The 0.3 withdrawal costs 3000 gold here: 5000 before, 2000 after.
        assertEquals("0.3", StubServer.start().last("/api/v1/withdraw/requestWx").get("paymentAmount", null));
        assertEquals(2000, Store.INSTANCE.gold);
        assertTrue(MealSignPrefs.instance.isExchangeDoneToday());
        // Built from the intent the withdrawal flow started. It shows the same amount of 0.3 and
        // the welfare container.
        Activity detail = Robolectric.buildActivity(WithdrawDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("0.3", ((TextView) detail.findViewById(R.id.tv_withdraw_count)).getText().toString());
        assertNotNull(Ui.find(detail, "containerWelfare"));
    }
}
