/*
 * Tests the rain's result page: a win with its ranking and a WeChat withdrawal, an empty-handed
 * exit with a coin reward for a video, and a withdrawal the stub refuses. result builds the page
 * from the intent started last and records its controller in opened, and close destroys every
 * recorded page after each test. watchVideo waits, requires a dialog to be on screen and dismisses
 * it. Rounds come from RainChatActivityTest and the clock from RainRuleActivityTest.
 */
package com.lanvelia.rain;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanvelia.internal.WeChatLoginHelper;
import com.lanvelia.main.WithdrawDetailActivity;
import com.module.wechatlibrary.WeChatLoginActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static com.lanvelia.rain.RainChatActivityTest.openEnvelope;
import static com.lanvelia.rain.RainChatActivityTest.round;
import static com.lanvelia.rain.RainRuleActivityTest.begin;
import static com.lanvelia.rain.RainRuleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class RainResultActivityTest {
    /** Result pages of this test, destroyed after it: they would hear the next test's login events. */
    private static final List<ActivityController<RainResultActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        // Each page is taken through pause, stop and destroy in that order, and the list is
        // cleared so the next test starts with none.
        for (ActivityController<RainResultActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** The result page the chat opened. */
    static RainResultActivity result(Application app) {
        // Consumes the next started activity, so it must come right after the navigation that
        // opened the result page.
        ActivityController<RainResultActivity> page = Robolectric.buildActivity(RainResultActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        opened.add(page);
        RainResultActivity result = page.get();
        Ui.settle(1000);
        return result;
    }

    /** Watches the video on screen to its end. */
    static void watchVideo() {
        Ui.settle(1000);
        assertNotNull(Ui.dialog());
        Ui.dialog().dismiss();
        Ui.settle(1000);
    }

    @Test
    public void aWinShowsTheRankingAndIsWithdrawnToWeChatAfterLoginAndAVideo() throws Exception {
        RainChatActivity chat = round();
        Application app = chat.getApplication();
        float amount = openEnvelope(chat, 0);
        Ui.tap(chat, "get_red_packet_back");
        RainRuleActivityTest.run(60000);
        RainResultActivity result = result(app);
        assertEquals("恭喜你抢到了" + amount + "元", text(result, "result_title"));
        assertTrue(text(result, "result_desc").startsWith("你打败了全国"));
        // A win shows a ranking list of 20 users.
        assertEquals(20, ((RecyclerView) result.findViewById(R.id.user_list)).getAdapter().getItemCount());

        // With no WeChat login yet, the withdraw button first opens the login page. After the
        // login with a code and the video, the request is made and succeeds.
        assertTrue(Ui.tap(result, "withdraw_wx"));
        assertEquals(WeChatLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        WeChatLoginHelper.INSTANCE.login("wx-code");
        watchVideo();
        assertEquals("提现申请成功，请等待到账", ShadowToast.getTextOfLatestToast());
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(WithdrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(amount), detail.getStringExtra("withdrawCount"));
        // The arrival notification is posted under id 1684 with the amount in its text, and the
        // detail page gets the amount as a string.
        Notification arrived = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1684);
        assertEquals("微信到账" + amount + "元，继续做任务赚更多！", arrived.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The page closes, and the stub records a withdrawn total equal to the amount won.
        assertTrue(result.isFinishing());
        assertEquals(amount, Store.INSTANCE.withdrawn, 0.0001);
    }

    @Test
    public void leavingARoundEmptyHandedShowsTheRulesAndAnExtraRewardForAVideo() throws Exception {
        RainChatActivity chat = round();
        // Leaving mid-round through the confirmation ends it with nothing won; the result page
        // then shows the rule text and no ranking list.
        assertTrue(Ui.tap(chat, "back"));
        assertTrue(Ui.tap(chat, "确认退出"));
        RainResultActivity result = result(chat.getApplication());
        assertEquals("很遗憾，你没有抢到红包", text(result, "result_title"));
        assertEquals("红包雨时间：每天每个整点开始，每场60秒", text(result, "rain_time_desc"));
        assertNull(Ui.find(result, "user_list"));
        // 50 coins for each envelope of the round
        assertEquals("250金币", text(result, "extra_reward"));

        // The reward button plays the video, after which the stub holds exactly the 250 coins
        // shown.
        assertTrue(Ui.tap(result, "extra_reward_layout"));
        watchVideo();
        assertEquals(250, Store.INSTANCE.gold);
        // no double offered: the reward goes straight to the progress dialog, whose button leaves the page
        assertTrue(Ui.tap(result, "继续赚钱"));
        // Leaving through the progress dialog's button finishes the result page.
        assertTrue(result.isFinishing());
    }

    @Test
    public void aWithdrawBeyondTheCashWonIsRefusedWithTheAppsOwnMessage() throws Exception {
        // No round is played: after a WeChat login the page is opened straight by its route with
        // AwardValue 0.5. The stub has no such cash won, so the withdrawal is refused. The app
        // shows its own toast, stays on the page and records no withdrawal.
        Application app = begin();
        WeChatLoginHelper.INSTANCE.login("wx-code");
        Ui.settle(1000);
        ARouter.getInstance().build("/rainModule/rainModule/RainResultActivity").withFloat("AwardValue", 0.5f).navigation();
        RainResultActivity result = result(app);
        assertTrue(Ui.tap(result, "withdraw_wx"));
        watchVideo();
        assertEquals("提现金额错误", ShadowToast.getTextOfLatestToast());
        assertFalse(result.isFinishing());
        assertTrue(Store.INSTANCE.withdrawals.isEmpty());
    }
}
