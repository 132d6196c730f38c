/*
 * Tests the withdraw screen, reached through its router route and built from the intent the router
 * started. Each test sets the coin balance in Store and opens the screen with open, then taps
 * tiles and withdraw buttons, closes rewarded videos with watchVideo, and reads what StubServer
 * received, toasts, notifications and the next started intent. Controllers are kept in opened and
 * torn down after each test, and setUp pauses the choreographer before anything opens. Amounts
 * follow 10000 coins to one unit: 25000 coins show as 2.50, and a 1.0 withdrawal takes 10000
 * coins.
 */
package com.module.exchangelibrary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnora.Ads;
import com.elrivel.WeChatStandIn;
import com.lanvelia.balance.BalanceManager;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.http.AccountManager;
import com.lanvelia.main.WithdrawDetailActivity;
import com.lanvelia.setting.SettingActivity;
import com.module.library.arounter.ARouterHelper;
import com.module.wechatlibrary.WXHelper;
import com.module.wechatlibrary.WeChatLoginActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ExchangeActivityTest {
    /** Screens of this test, destroyed after it: they would hear the next test's login events. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Each controller is taken through pause, stop and destroy in that order, and the list is
        // cleared because it is static and would otherwise carry over to the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // Robolectric's log goes to standard output so the app's log lines appear in the test
        // output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Ui.settle(1000);
    }

    /** The withdraw screen by its route, with gold coins on the account. */
    static ExchangeActivity open(int gold) {
        Store.INSTANCE.gold = gold;
        Ads.ready();
        BalanceManager.INSTANCE.updateBalances(true);
        ARouterHelper.navigate("/exchangeModule/exchangeModule/ExchangeActivity");
        // The router only starts an intent; the controller builds the activity from that intent
        // and is kept for tearDown.
        ActivityController<ExchangeActivity> c = Robolectric.buildActivity(ExchangeActivity.class, next()).setup();
        opened.add(c);
        ExchangeActivity a = c.get();
        Ui.settle(1000);
        return a;
    }

    /**
     * Returns and removes the next intent the app started, or null when none was started, which
     * the tests use to check that nothing opened.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Closes the rewarded video on screen, as the user does after watching it. */
    static void watchVideo(Activity a) {
        // Fails unless the ad is on screen, then closes it with its close button and lets the
        // reward flow finish.
        assertNotNull(Ui.find(a, "Ad"));
        assertTrue(Ui.tap(a, "btn_close"));
        Ui.settle(1000);
    }

    /**
     * Marks the account logged in and WeChat as bound, so that in the tests below withdraw_wx goes
     * straight to the video without a login screen.
     */
    static void loggedIn() {
        AccountManager.setLoginState(1);
        Store.INSTANCE.wechat = true;
    }

    @Test
    public void showsTheTilesAndTheBalanceAndPicksOnlyWhatTheCoinsReach() {
        ExchangeActivity a = open(25000);
        // 25000 coins at 10000 coins per unit show as 2.50.
        assertEquals("可提现余额 2.50元", ((TextView) a.findViewById(R.id.tv_can_getamount)).getText().toString());
        // the day's small withdrawal, the login award claimed now (3000 coins paid), the amount types
        assertNotNull(Ui.find(a, "剩余20份"));
        assertNotNull(Ui.find(a, "登录1天"));
        // Opening claims the login award: 25000 + 3000 = 28000.
        assertEquals(28000, Store.INSTANCE.gold);

        assertTrue(Ui.tap(a, "50.0元"));
        // 50.0 would need 500000 coins, far above 28000, so it is refused with a toast and stays
        // unselected, while 1.0 (10000 coins) is selected.
        assertEquals("奖励不足", ShadowToast.getTextOfLatestToast());
        assertFalse(((android.view.View) Ui.find(a, "50.0元").getParent()).isSelected());
        assertTrue(Ui.tap(a, "1.0元"));
        assertTrue(((android.view.View) Ui.find(a, "1.0元").getParent()).isSelected());
    }

    @Test
    public void wechatWithdrawLogsInWatchesTheVideoAndOpensTheDetail() throws Exception {
        ExchangeActivity a = open(25000);
        Ui.tap(a, "1.0元");
        Ui.tap(a, "withdraw_wx");
        // not logged in: the WeChat login asks WeChat for a code; WeChat's answer comes back through the app's entry
        Intent login = next();
        assertEquals(WeChatLoginActivity.class.getName(), login.getComponent().getClassName());
        // Without login, withdraw_wx starts WeChatLoginActivity, which finishes at once after
        // asking WeChat for a code.
        assertTrue(Robolectric.buildActivity(WeChatLoginActivity.class, login).setup().get().isFinishing());
        Ui.settle(100);
        assertTrue(Robolectric.buildActivity(WeChatLoginActivity.class, next()).setup().get().isFinishing());
        assertFalse(a.isFinishing());
        Ui.settle(1000);
        assertFalse(StubServer.start().last("/api/v1/login/wechat").get("code", "").isEmpty());
        watchVideo(a);

        assertEquals("1.0", StubServer.start().last("/api/v1/withdraw/requestWx").get("paymentAmount", null));
        // The 1.0 withdrawal takes 10000 of the 28000 coins, leaving 18000.
        assertEquals(18000, Store.INSTANCE.gold);
        assertEquals("提现申请成功，请等待到账", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1684);
        assertEquals("微信到账1.0元，继续做任务赚更多！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // On success the screen finishes, and the detail screen is the next started intent.
        assertTrue(a.isFinishing());

        Activity detail = Robolectric.buildActivity(WithdrawDetailActivity.class, next()).setup().get();
        assertEquals("1.0", ((TextView) detail.findViewById(R.id.tv_withdraw_count)).getText().toString());
        assertEquals("微信", ((TextView) detail.findViewById(R.id.tv_withdraw_way)).getText().toString());
        assertNull(Ui.find(detail, "containerWelfare"));
        assertTrue(Ui.tap(detail, "tv_know"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void wechatWithdrawStopsWithoutWechatOrWithTooFewCoinsOrTooLittlePlay() throws Exception {
        ExchangeActivity a = open(25000);
        // The WeChat API here is WeChatStandIn, whose installed flag decides whether WeChat counts
        // as present.
        WeChatStandIn wechat = (WeChatStandIn) WXHelper.getInstance().getApi();
        wechat.installed = false; // this test needs WeChat absent
        Ui.tap(a, "1.0元");
        Ui.tap(a, "withdraw_wx");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen.
        assertNull(next());

        // the coins went elsewhere since the screen was drawn: the server refuses, the app says why, the button works again
        wechat.installed = true;
        loggedIn();
        // The gold is lowered after the screen was drawn, to 5000, below the 10000 that the picked
        // 1.0 tile needs.
        Store.INSTANCE.gold = 5000;
        Ui.tap(a, "withdraw_wx");
        watchVideo(a);
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.INSTANCE.withdrawals.isEmpty());
        assertTrue(a.findViewById(R.id.withdraw_wx).isClickable());
        assertNull(next());

        // 0.3 yuan only after ten minutes in the app
        Ui.tap(a, "0.3元");
        Ui.tap(a, "withdraw_wx");
        // Only the end of the toast is checked, because the minute count before it depends on the
        // time already spent in the app.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("分钟,立可提现0.3元"));
    }

    @Test
    public void alipayWithdrawNeedsAccountAndName() {
        ExchangeActivity a = open(25000);
        Ui.tap(a, "1.0元");
        // the Alipay form is never shown (isAlipay stays false); its button still works as written
        a.findViewById(R.id.withdraw_alipay).performClick();
        assertEquals("请填写支付宝账号和姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.account)).setText("pay@example.com");
        ((EditText) a.findViewById(R.id.name)).setText("张三");
        a.findViewById(R.id.withdraw_alipay).performClick();
        Ui.settle(1000);

        // The Alipay path needs no video: the withdrawal is recorded in Store with payment type
        // "Zhifubao" and the account and name from the form.
        Map<String, Object> w = Store.INSTANCE.withdrawals.get(0);
        assertEquals("Zhifubao", w.get("paymentTypeCode"));
        assertEquals("pay@example.com", w.get("paymentAccount"));
        assertEquals("张三", w.get("paymentName"));
        Intent detail = next();
        assertEquals(WithdrawDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void rulesDialogAndSettingsEntry() {
        ExchangeActivity a = open(0);
        TextView rule = a.findViewById(R.id.tv_rule);
        // The rule text holds clickable spans; clicking the first opens the rule dialog, whose
        // body must contain the exchange rate line.
        ClickableSpan[] spans = ((Spanned) rule.getText()).getSpans(0, rule.length(), ClickableSpan.class);
        spans[0].onClick(rule);
        assertTrue(((TextView) Ui.dialog().findViewById(R.id.action_rule_dialog_body_tv)).getText().toString().contains("1万金币兑换1元"));
        assertTrue(Ui.tap(a, "action_rule_dialog_close_iv"));
        assertNull(Ui.dialog());

        // The settings entry starts SettingActivity.
        assertTrue(Ui.tap(a, "setting"));
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void smallWithdrawalIsOnceADay() throws Exception {
        ExchangeActivity a = open(25000);
        loggedIn();
        // the first tile the coins reach is picked at once: today's small withdrawal
        assertTrue(((android.view.View) Ui.find(a, "限时0.5元").getParent()).isSelected());
        Ui.tap(a, "withdraw_wx");
        watchVideo(a);
        // The small withdrawal's id is "small-" plus the date of Store's clock, and it takes 5000
        // coins: 28000 − 5000 = 23000.
        assertEquals("small-" + Store.INSTANCE.clock().toLocalDate(), StubServer.start().last("/api/v1/withdraw/requestWx").get("acWithdrawId", null));
        assertEquals(23000, Store.INSTANCE.gold);

        ExchangeActivity again = open(23000);
        // The remaining count drops from 20 to 19, and a second pick the same day is refused with
        // a toast.
        assertNotNull(Ui.find(again, "剩余19份"));
        Ui.tap(again, "限时0.5元");
        assertEquals("每日准点开抢，先到先得！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAwardTileWithdrawsTheClaimedAward() throws Exception {
        // Ten minutes (600000 ms) of foreground time are recorded before the screen first opens.
        SpManager.getInstance().putLong("foreground_live_time", 600_000L);
        open(25000);
        // claimed at the first opening (its 3000 coins paid), still withdrawable from its tile at the next
        ExchangeActivity a = open(Store.INSTANCE.gold);
        assertEquals(28000, Store.INSTANCE.gold);
        loggedIn();
        Ui.tap(a, "登录1天");
        Ui.tap(a, "withdraw_wx");
        watchVideo(a);
        StubServer.Call call = StubServer.start().last("/api/v1/withdraw/requestWx");
        // The request carries the award's game code and withdraw id, and the award's 3000 coins
        // are taken back: 28000 − 3000 = 25000.
        assertEquals("GameNewPlayerAward", call.get("gameCode", null));
        assertEquals("1", call.get("acWithdrawId", null));
        assertEquals(25000, Store.INSTANCE.gold);
        assertNotNull(next());
        // withdrawn: its tile is gone
        assertNull(Ui.find(open(25000), "登录1天"));
    }

    /** A WeChat withdrawal the server refuses posts no "money arrived" notice. */
    @Test
    public void aRefusedWechatWithdrawPostsNoArrivalNotice() throws Exception {
        ExchangeActivity a = open(25000);
        loggedIn();
        Ui.tap(a, "1.0元");
        // The balance is lowered after the tile is picked, so the server refuses the 10000-coin
        // withdrawal.
        Store.INSTANCE.gold = 5000;
        Ui.tap(a, "withdraw_wx");
        watchVideo(a);
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification with id 1684 is posted after the refusal.
        assertNull(shadowOf(nm).getNotification(1684));
    }

    /** A WeChat login that the server refuses leaves the user signed out: the next withdrawal asks WeChat again. */
    @Test
    public void aRefusedWechatLoginLeavesTheUserSignedOut() throws Exception {
        ExchangeActivity a = open(25000);
        Ui.tap(a, "1.0元");
        Ui.tap(a, "withdraw_wx");
        // With errorCode 500 the server fails requests; both login builds, the request to WeChat
        // and WeChat's answer, run while it is set.
        Store.INSTANCE.errorCode = 500;
        Robolectric.buildActivity(WeChatLoginActivity.class, next()).setup();
        Ui.settle(100);
        Robolectric.buildActivity(WeChatLoginActivity.class, next()).setup();
        Ui.settle(1000);
        // The error is cleared before the checks, so only the login calls see it.
        Store.INSTANCE.errorCode = 0;
        assertFalse(AccountManager.hasWechatLogin());
        Ui.tap(a, "withdraw_wx");
        // Still signed out, the next withdrawal starts the WeChat login again.
        assertEquals(WeChatLoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
