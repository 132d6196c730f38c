/*
 * Exercises the scratch-card tab of MainActivity with native graphics, so the cover bitmap's
 * pixels can be read and the window drawn for real. Each test shapes the day's card record in
 * Store through day(), opens the tab with or without a WeChat login, then scratches, taps or idles
 * the looper. It checks gold, the game calls recorded on StubServer, StatReporter log lines and
 * dialogs. Views change on screen only when the test draws or settles, since the choreographer is
 * paused. A zero middle pixel of the cover is read as a cleared card.
 */
package com.module.scratchlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnora.AdManager;
import com.elrivel.MainActivity;
import com.lanvelia.dialog.ExtraRedPacketDialog;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.internal.WeChatLoginHelper;
import com.lanvelia.splash.LoginHelper;
import com.lanvelia.view.NormalGoldRewardDialog;
import com.module.exchangelibrary.ExchangeActivity;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.ScratchGames;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewScratchFragmentTest {
    /**
     * Set by open(). Every helper that reads the screen needs open to have run first.
     */
    private MainActivity main;
    /**
     * Kept from start() so that the tests and started() can read the recorded calls.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        ShadowChoreographer.setPaused(true);
        AdManager.getInstance().setEnabled(true); // as the splash leaves it once the privacy terms are agreed
        Ui.settle(500); // the visitor login of the app's start
    }

    @After
    public void fill() {
        MediationAdLoader.noFill = false;
    }

    /** The day's scratch cards on the stand-in, at card level, the next unfreezing in frozen seconds. */
    private static void day(int level, int frozen) {
        // Gets or creates the card game's day record in Store, then sets unlockAt relative to
        // Store.now(), not the wall clock. The 1000L keeps the product a long, so 600 seconds
        // become 600000 ms.
        ScratchGames.Day d = Store.INSTANCE.game(ScratchGames.CARD, ScratchGames.Day::new);
        d.level = level;
        d.unlockAt = Store.INSTANCE.now() + frozen * 1000L;
    }

    /** The main screen on the scratch tab, signed in with WeChat (else an overlay covers the card). */
    private void open(boolean wechat) {
        // The login is settled before MainActivity is built, so the tab opens already signed in.
        // Tapping the scratch tab and then drawing gives the card its size and its cover.
        if (wechat) WeChatLoginHelper.INSTANCE.login("code1");
        Ui.settle(300);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        Ui.tap(main, "刮刮卡");
        Ui.settle(1000);
        draw();
    }

    /** What the user sees: lays the screen out and draws it. */
    private void draw() {
        View decor = main.getWindow().getDecorView();
        // Exact 480 by 800 measure specs and a layout at that size give every view real bounds,
        // which middle() relies on for the view's centre.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    private NewScratchView cover() {
        return (NewScratchView) Ui.find(main, "scratchView");
    }

    private static int middle(NewScratchView v) {
        // Samples the cover bitmap at the view's centre, so the bitmap must be at least as large
        // as the view, or getPixel throws.
        return v.scratchBitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** Scratches the whole card, then waits for the card to settle. */
    private void scratch() {
        Ui.scratch(main.getWindow().getDecorView(), cover());
        // The settle of 3000 lets the finished call, the reward dialog and the coin display
        // complete after the gesture.
        Ui.settle(3000);
    }

    private static void touch(View v, int... actions) {
        // Every event shares one down time and event time and the point (1, 1), so DOWN then UP
        // arrive as an instant press at the view's corner.
        long t = SystemClock.uptimeMillis();
        for (int a : actions) v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 1, 1, 0));
        Ui.settle(500);
    }

    /** The cells marked as the three matching pictures of a winning card. */
    private int marked() {
        // Walks the grid's rows and their cells, counting cells whose background is a
        // ColorDrawable of exactly the compared colour. The winning card here gives 3 and the
        // losing one 0.
        ViewGroup grid = (ViewGroup) Ui.find(main, "nine_palace_grid");
        int n = 0;
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) row.getChildAt(c).getBackground()).getColor() == 0xFFFFE082) n++;
            }
        }
        return n;
    }

    private boolean started(String code) {
        // Checks under the calls list's monitor whether any game start was requested with this
        // game code.
        synchronized (server.calls) {
            return server.calls.stream().anyMatch(c -> c.path.equals("/api/v1/game/start") && c.get("gameCode", "").equals(code));
        }
    }

    private String coins() {
        return ((TextView) Ui.find(main, "coin_view_tv")).getText().toString();
    }

    /** Closes the full-screen ad on top, as its viewer does. */
    private void closeAd() {
        // Asserting the ad's view first means a missing video fails here, not at some later check.
        assertEquals("Ad", ((TextView) Ui.find(main, "Ad")).getText().toString());
        assertTrue(Ui.tap(main, "btn_close"));
        Ui.settle(500);
    }

    /** Backdates the tab's entry time by ms. */
    private void entered(long ms) throws Exception {
        // Sets the private mEnterTime of every attached NewScratchFragment to ms before the system
        // clock's now, so leaving the tab reports that much time.
        Field f = NewScratchFragment.class.getDeclaredField("mEnterTime");
        f.setAccessible(true);
        for (Object o : main.getSupportFragmentManager().getFragments()) {
            if (o instanceof NewScratchFragment) f.setLong(o, Instant.now().toEpochMilli() - ms);
        }
    }

    private static boolean stat(String id) {
        // True when any StatReporter line contains the event id, however many times it was logged.
        return ShadowLog.getLogsForTag("StatReporter").stream().anyMatch(l -> l.msg.contains("eventId=" + id));
    }

    @Test
    public void aStaleLoginWaitsForTheNextLoginThenTheDaysCardLoads() {
        // A login time 11 minutes old leaves the tab on its loader with no card start requested.
        // Once a new login completes, the card game starts and the redrawn cover is opaque.
        SpManager.getInstance().putLong("key_login_succeed_time", System.currentTimeMillis() - 11 * 60 * 1000);
        open(false);
        assertNotNull(Ui.find(main, "loading_view"));
        assertFalse(started(ScratchGames.CARD));

        new LoginHelper().login(main, null, true);
        Ui.settle(1000);
        draw();
        assertNull(Ui.find(main, "loading_view"));
        assertTrue(started(ScratchGames.CARD));
        assertNotEquals(0, middle(cover()));
    }

    @Test
    public void scratchingClearsTheCoverAndTheWinningCardPaysItsBigPrize() {
        // The default day deals a winning card with three marked cells. Scratching clears the
        // centre, reports the game finished, and pays 1000 gold from 0, shown both in Store and on
        // the coin view.
        open(true);
        assertNotEquals(0, middle(cover()));
        assertEquals(3, marked());

        scratch();
        assertEquals(0, middle(cover()));
        assertEquals(ScratchGames.CARD, server.last("/api/v1/game/finished").get("gameCode", ""));
        assertEquals(1000, Store.INSTANCE.gold);
        assertTrue(stat("30040"));
        assertTrue(Ui.dialog() instanceof NormalGoldRewardDialog);
        assertEquals("1000", coins());
    }

    @Test
    public void theServersNextDayDealsNewCardsAfterTheDaysTen() {
        // A day already at ScratchGames.CARDS with no freeze shows the cool-down. One day of clock
        // offset makes the reopened tab deal a new card that pays.
        day(ScratchGames.CARDS, 0);
        open(true);
        assertNotNull(Ui.find(main, "休息一下，冷却中"));

        Store.INSTANCE.clockOffset += 86_400_000L;
        open(true);
        assertNull(Ui.find(main, "休息一下，冷却中"));
        scratch();
        assertEquals(1000, Store.INSTANCE.gold);
    }

    @Test
    public void aLosingCardPaysItsSmallPrize() {
        // Level 1 deals a losing card with no marked cells, and scratching it pays 120.
        day(1, 0);
        open(true);
        assertEquals(0, marked());

        scratch();
        assertEquals(120, Store.INSTANCE.gold);
        assertTrue(stat("30041"));
        assertTrue(Ui.dialog() instanceof NormalGoldRewardDialog);
    }

    @Test
    public void aFrozenCardIsGeneratedByARewardedVideo() {
        // A 600-second freeze shows the countdown layout. The generate button is pressed with raw
        // touch events, and closing the video that follows brings up a covered card.
        day(2, 600);
        open(true);
        assertNotNull(Ui.find(main, "scratch_wait_or_countdown_layout"));
        touch(Ui.find(main, "立即生成卡片"), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);

        closeAd();
        assertNull(Ui.find(main, "scratch_wait_or_countdown_layout"));
        assertNotEquals(0, middle(cover()));
    }

    @Test
    public void withoutAnAdTheFrozenCardIsGeneratedAnyway() {
        day(2, 600);
        open(true);
        // No-fill is switched on only after opening, so it affects just the generate press: the
        // card is made with no video and no dialog.
        MediationAdLoader.noFill = true;
        touch(Ui.find(main, "立即生成卡片"), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertNull(Ui.find(main, "scratch_wait_or_countdown_layout"));
        assertNull(Ui.dialog());
    }

    @Test
    public void theNextCardUnfreezesWhenItsCountdownEnds() {
        day(2, 600);
        open(true);
        // Right after opening, the 600-second freeze shows as 10:00 or just under, so the pattern
        // accepts minutes 10 or 09.
        assertTrue(((TextView) Ui.find(main, "scratch_countdown_time")).getText().toString().matches("(09|10):\\d\\d"));
        // 601 one-second idles of the main looper pass the full 600 seconds, stepping a second at
        // a time rather than in one long idle.
        for (int s = 0; s <= 600; s++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Ui.find(main, "scratch_wait_or_countdown_layout"));
    }

    @Test
    public void aReachedExtraBoxPaysItsRedPacketAfterTheVideo() {
        // Level 3 reaches the first extra box. Tapping it shows the red packet and logs 30190.
        // Opening it and closing the video sends finished with extensions holding level 3 and pays
        // 10000.
        day(3, 0);
        open(true);
        assertTrue(Ui.tap(main, "extra_award_layout_1"));
        assertTrue(Ui.dialog() != null && Ui.find(main, "1元") != null);
        assertTrue(stat("30190"));
        assertTrue(Ui.tap(main, "btn_red_packet_open"));

        closeAd();
        assertEquals("{\"level\":3}", server.last("/api/v1/game/finished").get("extensions", ""));
        assertEquals(10000, Store.INSTANCE.gold);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NormalGoldRewardDialog));
        // The gold dialog is looked up among all dialogs shown, since the progress view is what
        // remains on screen at the end.
        assertNotNull(Ui.find(main, "全额提现目标 ")); // no double offered: straight on to the progress
    }

    @Test
    public void anExtraBoxNotReachedDoesNotOpen() {
        // The second box is not reached at level 3, so tapping it gives no packet button, no
        // finished call and no 30190 event.
        day(3, 0);
        open(true);
        assertTrue(Ui.tap(main, "extra_award_layout_2"));
        assertNull(Ui.find(main, "btn_red_packet_open"));
        assertNull(server.last("/api/v1/game/finished"));
        assertFalse(stat("30190"));
    }

    @Test
    public void withdrawOpensTheExchange() {
        // The exchange button starts ExchangeActivity and logs 30078.
        open(true);
        assertTrue(Ui.tap(main, "main_exchange"));
        assertEquals(ExchangeActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stat("30078"));
    }

    @Test
    public void theRulesOpenAndClose() {
        open(true);
        assertTrue(Ui.tap(main, "rule_enter"));
        assertNotNull(Ui.find(main, "活动规则"));
        assertTrue(Ui.tap(main, "rule_close"));
        assertNull(Ui.find(main, "活动规则"));
    }

    @Test
    public void theCoolDownEndsWithItsVideo() {
        // Level 5 with no freeze shows the cool-down. Its ad button plays a video, after which the
        // cool-down clears and Store's lastStat for the card becomes 1.
        day(5, 0);
        open(true);
        assertNotNull(Ui.find(main, "休息一下，冷却中"));
        assertTrue(Ui.tap(main, "rl_ad_click"));

        closeAd();
        assertNull(Ui.find(main, "休息一下，冷却中"));
        assertEquals(1, Store.INSTANCE.lastStat.get(ScratchGames.CARD).intValue());
    }

    @Test
    public void timeOnTheTabAndLeavingTheRewardAreReported() throws Exception {
        open(true);
        entered(90_500); // on the app's clock, the real one
        // Leaving for the profile tab must log 30087 with 1.50 for the 90_500 ms backdating.
        assertTrue(Ui.tap(main, "我的"));
        assertTrue(ShadowLog.getLogsForTag("StatReporter").stream().anyMatch(l -> l.msg.contains("eventId=30087") && l.msg.contains("1.50")));

        assertTrue(Ui.tap(main, "刮刮卡"));
        scratch();
        // Sending ACTION_CLOSE_SYSTEM_DIALOGS after the win, as the system does when the home key
        // is pressed, leaves the reward unclaimed and must log the leave event.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Ui.settle(100);
        assertTrue(ShadowLog.getLogsForTag("StatReporter").stream().anyMatch(l -> l.msg.contains("刮刮乐双倍金币-领取-跳出")));
    }

    /** The box's red packet tapped with no network still opens, with its video and coins, once the network is back. */
    @Test
    public void anExtraBoxRedPacketTappedOfflineOpensOnceTheNetworkIsBack() {
        day(3, 0);
        open(true);
        assertTrue(Ui.tap(main, "extra_award_layout_1"));
        // The current network is saved so it can be restored. With none active, opening the packet
        // shows no video and keeps the packet button. After the network is back, a second tap
        // plays the video, and its close pays as usual.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Ui.tap(main, "btn_red_packet_open"));
        assertNull(Ui.find(main, "Ad"));
        assertNotNull(Ui.find(main, "btn_red_packet_open"));

        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(Ui.tap(main, "btn_red_packet_open"));
        assertNotNull("no video after the second tap", Ui.find(main, "Ad"));
        closeAd();
        assertEquals("{\"level\":3}", server.last("/api/v1/game/finished").get("extensions", ""));
        assertEquals(10000, Store.INSTANCE.gold);
    }
}
