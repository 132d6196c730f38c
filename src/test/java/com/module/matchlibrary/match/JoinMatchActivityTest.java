/*
 * Drives the step-challenge sign-up screen under Robolectric against the shared MatchApi.State,
 * which records entries with their level, period, steps and award. Periods are counted from
 * match.today(). Each test seeds that state or Store.INSTANCE (gold, steps, token, clock offset)
 * and opens the screen through open(), which routes the way the app does and builds the activity
 * from the intent that routing started. It then asserts on shown texts, dialogs and the calls
 * recorded by StubServer. The static helpers open, next and text are also used by the match-record
 * tests, so changing them changes both suites.
 */
package com.module.matchlibrary.match;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrivel.MainActivity;
import com.elrivel.web.WebViewActivity;
import com.lanvelia.global.sp.SpManager;
import com.module.cool.CoolResultActivity;
import com.module.library.arounter.ARouterHelper;
import com.module.matchlibrary.dialog.ChallengeResultDialog;
import com.module.matchlibrary.dialog.SignUpSuccessDialog;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.MatchApi;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class JoinMatchActivityTest {
    /**
     * Fetched in start() before any screen opens. Tests both seed it (join, steps) and read back
     * what the screen wrote to it, such as new entries, uploaded steps and awards.
     */
    private MatchApi.State match;

    @Before
    public void start() throws Exception {
        // With the choreographer paused, frame callbacks run only as the main looper's time is
        // advanced, so each step's timing is set explicitly by the settles and draws in the tests.
        ShadowChoreographer.setPaused(true);
        // Gives pending start-up work a settle of 1000 before the match state is taken, so the
        // state reflects the app after its start.
        Ui.settle(1000);
        match = MatchApi.state();
    }

    @After
    public void fill() throws Exception {
        // MediationAdLoader.noFill is static, and one test sets it to true. Resetting it here
        // keeps the no-fill case from leaking into later tests.
        MediationAdLoader.noFill = false;
    }

    /**
     * Pops the next intent the application recorded as started, or null when none is left. Each
     * call consumes one, so a caller must read it once per navigation.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Navigates by route rather than building the activity directly, so the activity receives
     * exactly the intent and extras the router produced. The settle lets the screen's loading
     * requests finish before callers assert.
     */
    public static Activity open() {
        ARouterHelper.navigate("/match/match/JoinMatchActivity");
        Activity a = Robolectric.buildActivity(JoinMatchActivity.class, next()).setup().get();
        Ui.settle(1000);
        return a;
    }

    /** Taps a level tab; the pager scrolls as the screen is drawn. */
    static void level(Activity a, String tab) {
        assertTrue(Ui.tap(a, tab));
        // Five draw-and-settle rounds give the pager enough frames to reach the tapped tab and
        // give the new level's data time to load. The 480 by 800 bitmap only serves as a target
        // for draw.
        for (int i = 0; i < 5; i++) {
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            Ui.settle(100);
        }
    }

    /** Closes the sign-up video if one filled (else the app went on without it). */
    static void watchAd(Activity a) {
        // The settle before the close lets the video open. The settle after it lets the sign-up
        // that follows its closing reach the server. When no ad filled, btn_close is absent and
        // the ignored tap result covers that.
        Ui.settle(500);
        Ui.tap(a, "btn_close");
        Ui.settle(500);
    }

    public static String text(Activity a, String id) {
        // Ui.find is given either a view id or a shown text. Returns null when nothing matches; a
        // match that is not a TextView throws ClassCastException.
        View v = Ui.find(a, id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private MatchApi.Entry entry(int level, int period) {
        // Linear scan that returns the first entry matching both level and period, or null, which
        // is why the sign-up checks use assertNotNull.
        for (MatchApi.Entry e : match.entries) if (e.level == level && e.period == period) return e;
        return null;
    }

    @Test
    public void opensFromTheCoolResultAndHomeAndSwitchesLevels() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        assertTrue(Ui.tap(main, "娱乐"));
        assertTrue(Ui.tap(main, "走路赛"));
        // Opening from the home tabs may start several activities, so the loop drains every
        // recorded intent and keeps the last one, which must be the challenge screen.
        Intent started = null;
        for (Intent i = next(); i != null; i = next()) started = i;
        assertEquals(JoinMatchActivity.class.getName(), started.getComponent().getClassName());

        // Opening from the cool-result screen's first item lands on level one by default, with the
        // free sign-up button and the 3000-step goal.
        Activity cool = Robolectric.buildActivity(CoolResultActivity.class).setup().get();
        assertTrue(Ui.tap(cool, "item_0"));
        Activity a = Robolectric.buildActivity(JoinMatchActivity.class, next()).setup().get();
        Ui.settle(1000);
        assertEquals("免费报名", text(a, "watchAdVideoTv"));
        assertEquals("完成3000步挑战赛", text(a, "finishMatchTv"));

        // Counting current-period loads before switching tabs shows that the switch to step2 adds
        // exactly one load, and that the load carries type 2.
        int loads = count("/api/v1/dbs/getCurrentDbs");
        level(a, "step2");
        assertEquals(loads + 1, count("/api/v1/dbs/getCurrentDbs"));
        assertEquals("2", StubServer.start().last("/api/v1/dbs/getCurrentDbs").get("type", ""));
        assertEquals("缴纳1000金币 立即报名", text(a, "watchAdVideoTv"));
        assertEquals("完成8000步挑战赛", text(a, "finishMatchTv"));
    }

    @Test
    public void theServersNextDayOffersThePeriodAfter() {
        // The offered period is the one after the server's today. Moving Store's clock offset
        // forward by 86_400_000 ms, one day, makes a freshly opened screen offer the period after
        // that: with today 10, the title reads 11 and then 12.
        int next = match.today() + 1;
        assertEquals(next + "期挑战赛总奖金池", text(open(), "rewardTitleTv"));
        Store.INSTANCE.clockOffset += 86_400_000L;
        assertEquals((next + 1) + "期挑战赛总奖金池", text(open(), "rewardTitleTv"));
    }

    @Test
    public void signsUpForTheNextPeriodAfterAVideo() throws Exception {
        Activity a = open();
        // Level one signs up for free after a video. The entry lands at level 1 for period
        // today+1, and the success dialog's receive button dismisses it. The screen then replaces
        // the sign-up button with the joined marker.
        assertTrue(Ui.tap(a, "免费报名"));
        watchAd(a);
        int next = match.today() + 1;
        assertNotNull(entry(1, next));
        assertTrue(Ui.dialog() instanceof SignUpSuccessDialog);
        assertEquals("成功报名" + next + "期挑战赛", text(a, "title"));
        assertTrue(Ui.tap(a, "receive"));
        assertNull(Ui.dialog());
        assertNull(Ui.find(a, "watchAdVideoTv"));
        assertNotNull(Ui.find(a, "currentMatchJoinIv"));
    }

    @Test
    public void levelTwoCostsAThousandCoinsAndNeedsThem() throws Exception {
        Activity a = open();
        level(a, "step2");
        // At 999 gold, one short of the 1000 fee, the tap only shows a toast and records no entry.
        // At 1500 gold the fee is taken, leaving 500, and a level-2 entry for the next period is
        // made.
        Store.INSTANCE.gold = 999;
        assertTrue(Ui.tap(a, "缴纳1000金币 立即报名"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("金币不足"));
        assertTrue(match.entries.isEmpty());

        Store.INSTANCE.gold = 1500;
        assertTrue(Ui.tap(a, "缴纳1000金币 立即报名"));
        assertEquals(500, Store.INSTANCE.gold);
        assertNotNull(entry(2, match.today() + 1));
        assertTrue(Ui.dialog() instanceof SignUpSuccessDialog);
    }

    @Test
    public void withoutAnAdLevelOneSignsUpAll() throws Exception {
        // With no ad fill, the free sign-up goes ahead without any video to close, so a plain
        // settle comes before the entry and dialog checks.
        MediationAdLoader.noFill = true;
        Activity a = open();
        assertTrue(Ui.tap(a, "免费报名"));
        Ui.settle(500);
        assertNotNull(entry(1, match.today() + 1));
        assertTrue(Ui.dialog() instanceof SignUpSuccessDialog);
    }

    @Test
    public void todaysStepsAreUploadedAndShown() throws Exception {
        // Joining today's period and then setting the device step count makes opening the screen
        // upload the steps. The entry then holds 4200 and the label shows the same total.
        match.join(1, match.today());
        Store.INSTANCE.steps = 4200;
        Activity a = open();
        assertEquals(4200, entry(1, match.today()).steps);
        assertEquals("当前总步数 4200", text(a, "stepTv"));
    }

    @Test
    public void aFailedStepFetchLeavesThePageUp() throws Exception {
        match.join(1, match.today());
        Store.INSTANCE.steps = 4200;
        // With the expired token, the step-detail request is still sent, yet the entry keeps 0
        // steps, the label shows 0 and the activity does not finish.
        Store.INSTANCE.token = "expired";
        Activity a = open();
        assertNotNull(StubServer.start().last("/api/v1/step/getUserStepDetail"));
        assertEquals(0, entry(1, match.today()).steps);
        assertEquals("当前总步数 0", text(a, "stepTv"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void lastPeriodWonIsClaimedOnceThenLeadsToSignUp() throws Exception {
        // Yesterday's level-one entry with 5000 steps passes the 3000-step goal, so opening shows
        // the result dialog with a positive award. Gold held nothing before, so after the claim it
        // equals exactly that award.
        match.join(1, match.today() - 1).steps = 5000;
        Activity a = open();
        assertTrue(Ui.dialog() instanceof ChallengeResultDialog);
        assertEquals("恭喜3000步挑战成功", text(a, "tip_text"));
        int award = match.entries.get(0).award;
        assertTrue(award > 0);
        assertTrue(Ui.tap(a, "去领奖(" + award + "金币)"));
        assertEquals(award, Store.INSTANCE.gold);
        assertEquals("领取奖励成功", text(a, "tip_text"));
        assertTrue(Ui.tap(a, "报名下一期"));
        watchAd(a);
        assertNotNull(entry(1, match.today() + 1));

        // Reopening after the claim must not show the result dialog again for the same period.
        a.finish();
        Ui.settle(500);
        open();
        assertTrue(Ui.dialog() == null || !(Ui.dialog() instanceof ChallengeResultDialog));
    }

    @Test
    public void lastPeriodFailedOffersTheNextOne() throws Exception {
        // 2999 is one step under the 3000 goal. The screen reports the failure, the award stays 0,
        // and signing up for the next period through a video costs no gold.
        match.join(1, match.today() - 1).steps = 2999;
        Activity a = open();
        assertEquals("上期3000步挑战失败", text(a, "tip_text"));
        assertEquals(0, match.entries.get(0).award);
        assertTrue(Ui.tap(a, "报名下一期"));
        watchAd(a);
        assertNotNull(entry(1, match.today() + 1));
        assertEquals(0, Store.INSTANCE.gold);
    }

    @Test
    public void rulesPageAndWeChatSync() throws Exception {
        match.join(1, match.today());
        Activity a = open();
        // The guide link starts WebViewActivity with a rules url that carries a cpName query. The
        // sync button then finishes the challenge screen.
        assertTrue(Ui.tap(a, "matchGuideTv"));
        Intent rules = next();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("url").startsWith("https://apk.example/download/activity_rule/buxingtiaozhan.htm?cpName="));

        assertTrue(Ui.tap(a, "去同步微信步数"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void countsDownToMidnightThenReloads() throws Exception {
        Activity a = open();
        // Seconds from the wall clock's now to the next local midnight. The shown countdown,
        // parsed by seconds(), must be within 5 of it.
        long left = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).getSeconds();
        assertTrue(text(a, "timeTv").startsWith("离开赛还有："));
        assertTrue(Math.abs(left - seconds(text(a, "timeTv"))) < 5);

        int loads = count("/api/v1/dbs/getCurrentDbs");
        // Idling the main looper for left plus 2 seconds runs the countdown past its end, which
        // must trigger at least one more current-period load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 2));
        Ui.settle(500);
        assertTrue(count("/api/v1/dbs/getCurrentDbs") > loads);
        // a new countdown to the next midnight by the wall clock (which did not move here)
        assertTrue(Math.abs(left - seconds(text(a, "timeTv"))) < 10);
    }

    /**
     * Skips the six-character label prefix, then folds the colon-separated fields in base 60. For
     * example, 01:02:03 gives (1*60+2)*60+3 = 3723.
     */
    private static long seconds(String shown) {
        long s = 0;
        for (String part : shown.substring(6).split(":")) s = s * 60 + Long.parseLong(part);
        return s;
    }

    private static int count(String path) throws Exception {
        int n = 0;
        // Iterates the recorded calls while holding the list's monitor, so this read is guarded
        // against writers that lock the same list.
        synchronized (StubServer.start().calls) {
            for (StubServer.Call c : StubServer.start().calls) if (c.path.equals(path)) n++;
        }
        return n;
    }
}
