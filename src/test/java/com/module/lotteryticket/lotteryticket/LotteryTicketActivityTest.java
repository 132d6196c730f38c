/*
 * Tests the voucher lottery page against VoucherApi's state and the Store. It covers how the page
 * is opened, the day's period and counts, getting up to two vouchers a day with or without a
 * video, the consolation prize for a lost period, the countdown to the next period, and behaviour
 * on server errors and dropped connections. open() navigates by route with from=result, and show()
 * builds the started activity from that intent, so each reopen reads fresh state. Periods are
 * numbered by st.today(), and vouchers are keyed by period number.
 */
package com.module.lotteryticket.lotteryticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrivel.web.WebViewActivity;
import com.lanvelia.out.ActionNames;
import com.module.boost.BoostResultActivity;
import com.module.library.arounter.ARouterHelper;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.VoucherApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class LotteryTicketActivityTest {
    private VoucherApi.State st;

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Ui.settle(1000);
        st = VoucherApi.state();
    }

    @After
    public void fill() throws Exception {
        MediationAdLoader.noFill = false;
    }

    private static Intent next() {
        // Takes the next started intent off the application's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity show(Intent intent) {
        // Checks that the intent targets LotteryTicketActivity before building it, so a wrong
        // route fails here.
        assertEquals(LotteryTicketActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(LotteryTicketActivity.class, intent).setup().get();
        Ui.settle(1000);
        return a;
    }

    private static Activity open() {
        // Opens by route with from set to result, the same extra the boost result screen passes in
        // the first test.
        ARouterHelper.navigateWithString("/lotteryticket/lotteryticket/LotteryTicketActivity", "from", "result");
        return show(next());
    }

    private static String text(Activity a, String id) {
        View v = Ui.find(a, id);
        // Null for a missing view, so an absent text can be asserted as null.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The user joined the last period with a number the draw never picks (it draws from 1 on). */
    private void joinedLastPeriod() {
        List<Integer> mine = new ArrayList<>();
        mine.add(0);
        // Keyed by the previous period number, so the page finds that the user took part and lost.
        st.vouchers.put(st.today() - 1, mine);
    }

    private void getVoucher(Activity a) {
        // joinBtn must accept the tap; btn_close is tapped without an assertion because with no
        // fill no video may show.
        assertTrue(Ui.tap(a, "joinBtn"));
        Ui.settle(500);
        Ui.tap(a, "btn_close");
        Ui.settle(500);
    }

    @Test
    public void opensFromTheBoostResultAndTheNotificationWithThePeriods() throws Exception {
        Activity boost = Robolectric.buildActivity(BoostResultActivity.class).setup().get();
        assertTrue(Ui.tap(boost, "item_1"));
        Intent intent = next();
        assertEquals("result", intent.getStringExtra("from"));
        Activity a = show(intent);
        int today = st.today();
        assertEquals("第" + today + "期中奖奖励派送中", text(a, "lotteryTitleTv"));
        assertEquals("我的福利券0张", text(a, "lotteryTicketNumTv"));
        assertEquals("免费领券", text(a, "joinBtn"));
        assertTrue(text(a, "lotteryPeopleNumTv").matches("已有\\d+人参与，共\\d+张福利券"));
        assertEquals("第" + (today + 1) + "期", text(a, "nextLotteryTitleTv"));
        // The before-info request names today's period as its record id, v followed by the period
        // number.
        assertEquals("v" + today, StubServer.start().last("/api/v1/voucher/getBeforeInfo").get("voucherRecordId", ""));
        assertTrue(Ui.tap(a, "往期记录"));
        assertEquals("上期并未参加", ShadowToast.getTextOfLatestToast());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ActionNames.ACTION_WELFARE_VOUCHER));
        // Idles the main looper so the receiver runs and starts the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notification", next().getStringExtra("from"));
    }

    @Test
    public void aVoucherPerVideoOrWithoutAnAdUpToTwo() throws Exception {
        // With nothing filling, the first voucher comes without a video.
        MediationAdLoader.noFill = true;
        Activity a = open();
        getVoucher(a);
        assertEquals(1, st.vouchers.get(st.today()).size());
        assertEquals("成功获取一张福利券", text(a, "tip_text"));
        // Confirm dismisses the success tip before the second join.
        assertTrue(Ui.tap(a, "confirm"));

        MediationAdLoader.noFill = false;
        getVoucher(a);
        assertEquals(2, st.vouchers.get(st.today()).size());

        a = open();
        assertEquals("我的福利券2张", text(a, "lotteryTicketNumTv"));
        // Two vouchers is the day's limit: the join button waits for the draw and is disabled.
        assertEquals("待开奖", text(a, "joinBtn"));
        assertFalse(Ui.find(a, "joinBtn").isEnabled());
        // Voucher codes begin with the period number.
        assertTrue(text(a, "myLotteryNumTv2").startsWith("券码：" + st.today()));
    }

    @Test
    public void theConsolationPrizeShowsOncePerAwardThenInTheHistory() throws Exception {
        joinedLastPeriod();
        Activity a = open();
        // The first open after a lost period shows the consolation tip; the next open shows no
        // dialog.
        assertEquals("上一期暂未获奖 \n但为您准备了福利奖励哦！", text(a, "tip_text"));
        Ui.dialog().dismiss();

        a = open();
        assertNull(Ui.dialog());
        assertTrue(Ui.tap(a, "往期记录"));
        // Taking the consolation from the history pays 100 gold.
        assertTrue(Ui.tap(a, "收下（100金币奖励)"));
        Ui.settle(500);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, Store.INSTANCE.gold);

        a = open();
        assertTrue(Ui.tap(a, "往期记录"));
        // Once taken, the history's button shows the taken label and is disabled.
        assertEquals("已领取", text(a, "confirm"));
        assertFalse(Ui.find(a, "confirm").isEnabled());
    }

    @Test
    public void countsDownToTheNextPeriodThenReloadsAndOpensTheRules() throws Exception {
        Activity a = open();
        // Seconds from now to the next midnight, where the next period starts.
        long left = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).getSeconds();
        long shown = 0;
        // Parses the H:M:S countdown into seconds: 01:02:03 gives (1×60+2)×60+3 = 3723, which must
        // lie within 5 seconds of left.
        for (String part : text(a, "countDownTv").split(":")) shown = shown * 60 + Long.parseLong(part);
        assertTrue(Math.abs(left - shown) < 5);

        // Cleared so that a voucher-list call found afterwards can only come from the reload at
        // the period change.
        StubServer.start().calls.clear();
        // Runs the main looper two seconds past midnight so the countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 2));
        Ui.settle(500);
        assertTrue(StubServer.start().last("/api/v1/voucher/getVoucherList") != null);

        assertTrue(Ui.tap(a, "活动规则"));
        Intent rules = next();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The rules open in WebViewActivity with a url carrying the cpName parameter.
        assertTrue(rules.getStringExtra("url").startsWith("https://rules.example/download/activity_rule/fuliquan.html?cpName="));
    }

    @Test
    public void withOnePeriodLeftOrNoneRunningThePageStaysUp() throws Exception {
        // Today is the last period: the current title still shows, and the next-period title reads
        // 第null期.
        st.lastPeriod = st.today();
        Activity a = open();
        assertEquals("第" + st.today() + "期中奖奖励派送中", text(a, "lotteryTitleTv"));
        assertEquals("第null期", text(a, "nextLotteryTitleTv"));

        // No period running: lastPeriod at Integer.MAX_VALUE and a clock offset equal to the time
        // until 23:59:30 today; the page shows its tip and stays open.
        st.lastPeriod = Integer.MAX_VALUE;
        Store.INSTANCE.clockOffset = Duration.between(LocalDateTime.now(), LocalDate.now().atTime(23, 59, 30)).toMillis();
        a = open();
        assertEquals("下一期比赛还没开始", text(a, "tip_text"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverErrorsAndDropsLeaveThePageAndTheStateAlone() throws Exception {
        // Error code 500 for the first load, whose message is toasted; reset to 0 so later loads
        // succeed.
        Store.INSTANCE.errorCode = 500;
        Activity a = open();
        assertEquals("server error", ShadowToast.getTextOfLatestToast());
        Store.INSTANCE.errorCode = 0;

        joinedLastPeriod();
        a = open();
        // Marked down while taking the consolation and getting a voucher, so neither may pay gold
        // or store a voucher.
        Store.INSTANCE.down = true;
        assertTrue(Ui.tap(a, "收下（100金币奖励)"));
        MediationAdLoader.noFill = true;
        getVoucher(a);
        Ui.settle(1000);
        Store.INSTANCE.down = false;
        assertEquals(0, Store.INSTANCE.gold);
        // getOrDefault because a failed join may leave no list for today.
        assertTrue(st.vouchers.getOrDefault(st.today(), new ArrayList<>()).isEmpty());
        assertNull(Ui.dialog());

        // Down only during the load: the page must stay open and still offer its free voucher.
        Store.INSTANCE.down = true;
        a = open();
        Store.INSTANCE.down = false;
        assertFalse(a.isFinishing());
        assertEquals("免费领券", text(a, "joinBtn"));
    }

    /** With the day's two vouchers the join button waits; when the next period comes it offers a free voucher again. */
    @Test
    public void theNextPeriodOffersAFreeVoucherAgainAfterTheDaysTwo() throws Exception {
        MediationAdLoader.noFill = true;
        Activity a = open();
        getVoucher(a);
        assertTrue(Ui.tap(a, "confirm"));
        MediationAdLoader.noFill = false;
        getVoucher(a);
        a = open();
        assertEquals("待开奖", text(a, "joinBtn"));
        assertFalse(Ui.find(a, "joinBtn").isEnabled());

        long left = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).getSeconds();
        // The store's clock moves a day ahead while the looper runs past midnight, so the reload
        // finds a new period with no vouchers.
        Store.INSTANCE.clockOffset += 86_400_000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 2));
        Ui.settle(500);
        assertEquals("我的福利券0张", text(a, "lotteryTicketNumTv"));
        assertEquals("免费领券", text(a, "joinBtn"));
        assertTrue(Ui.find(a, "joinBtn").isEnabled());
    }
}
