/*
 * Drives the turntable screen the way the games tab does: it navigates the route, then builds the
 * activity from the intent that was started. Animation frames wait on the Robolectric clock, so
 * each step uses Ui.settle to advance the spin, the server round trip and the dialogs. The stub
 * store and the per-day game record set the gold, spins and claimed packets beforehand and are
 * read back afterward.
 */
package com.module.turntablelibrary;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnora.Ads;
import com.lanvelia.global.util.http.AccountManager;
import com.lanvelia.view.NormalGoldRewardDialog;
import com.module.exchangelibrary.ExchangeActivity;
import com.module.library.arounter.ARouterHelper;
import com.module.wechatlibrary.WeChatLoginActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.TurntableGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class TurntableActivityTest {
    @Before
    public void setUp() {
        // With the choreographer paused, frames run only as the clock moves, so the spin animation
        // advances only when a test settles time.
        ShadowChoreographer.setPaused(true);
        Ui.settle(1000);
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The turntable by the route the games tab opens. */
    static TurntableActivity open() {
        Ads.ready();
        ARouterHelper.navigate("/turntable/turntable/TurntableActivity");
        // The activity is built from the intent that the route started, so it receives the same
        // extras as in the app.
        TurntableActivity a = Robolectric.buildActivity(TurntableActivity.class, next()).setup().get();
        Ui.settle(1000);
        return a;
    }

    static TurntableRelativeLayout wheel(TurntableActivity a) {
        return a.findViewById(R.id.turntable_layout);
    }

    /** The coins of the last reward dialog shown. */
    static String reward() {
        String shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // All shown dialogs are scanned and the last gold reward dialog wins; the result is
            // null when none was shown.
            if (d instanceof NormalGoldRewardDialog) shown = ((TextView) d.findViewById(R.id.reward_amount)).getText().toString();
        }
        return shown;
    }

    @Test
    public void guideStartsASpinThatStopsOnTheServersPrizeAndPaysIt() {
        // Starting gold of 1000 lets the prize be read as gold minus 1000.
        Store.INSTANCE.gold = 1000;
        TurntableActivity a = open();
        TurntableRelativeLayout wheel = wheel(a);
        // The wheel has eight prize slots.
        assertEquals(8, wheel.awards.size());
        assertEquals("今日剩余10次", ((TextView) a.findViewById(R.id.turntable_times_tv)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.turntable_winner_tv)).getText().toString().startsWith("恭喜 赵*安 抽中 100元红包"));

        // Tapping the guide starts the first spin, and five seconds cover the animation, the
        // server call and the payout.
        assertTrue(Ui.tap(a, "turntable_guide_bg_iv"));
        Ui.settle(5000);
        int won = Store.INSTANCE.gold - 1000;
        int index = 0;
        while (wheel.awards.get(index).getAmount().intValue() != won) index++;
        // The wheel must stop on the slot the server paid for.
        assertEquals(index, wheel.targetIndex);
        assertEquals("+" + won, reward());
        // One spin lowers the day's count from 10 to 9.
        assertEquals("今日剩余9次", ((TextView) a.findViewById(R.id.turntable_times_tv)).getText().toString());
    }

    @Test
    public void noSpinsLeftSaysSoAndTheGuideClosesWithoutSpinning() throws Exception {
        // Marks today's spins as fully used up to the daily limit.
        TurntableGames.today().spins = TurntableGames.SPINS;
        TurntableActivity a = open();
        assertTrue(Ui.tap(a, "turntable_guide_close_iv"));
        assertNull(Ui.dialog());
        // The wheel shows the used-up status instead of the start prompt.
        assertEquals("今日次数\n已用完", wheel(a).statusText.getText().toString());
        wheel(a).startButton.performClick();
        assertEquals("今日次数已用完，明天再来", ShadowToast.getTextOfLatestToast());
        // A refused spin must not send a finish request to the stub server.
        assertNull(StubServer.start().last("/api/v1/game/finish"));
        // the guide only comes on the first visit
        open();
        assertNull(Ui.dialog());
        // the server's clock a day on: the day's spins again
        Store.INSTANCE.clockOffset += 86_400_000L;
        // A fresh visit after the day change reads the full count of 10 again.
        assertEquals("今日剩余10次", ((TextView) open().findViewById(R.id.turntable_times_tv)).getText().toString());
    }

    @Test
    public void extraRedPacketOpensOnceTheRoundCountReachesIt() {
        // Three spins done puts the first extra packet at its threshold of 3/3.
        TurntableGames.today().spins = 3;
        TurntableActivity a = open();
        Ui.tap(a, "turntable_guide_close_iv");
        ViewGroup packets = a.findViewById(R.id.turntable_extra_layout);
        assertEquals("3/3次\n500金币", ((TextView) packets.getChildAt(0)).getText().toString());
        // The second packet's threshold is not reached, so tapping it opens no dialog.
        packets.getChildAt(1).performClick();
        Ui.settle(500);
        assertNull(Ui.dialog());

        // The reached packet opens the red packet dialog; opening and closing it pays 500 coins,
        // and round 3 is recorded as taken.
        packets.getChildAt(0).performClick();
        Ui.settle(500);
        assertTrue(Ui.tap(a, "btn_red_packet_open"));
        assertTrue(Ui.tap(a, "btn_close"));
        Ui.settle(2000);
        assertEquals(500, Store.INSTANCE.gold);
        assertEquals("+500", reward());
        assertTrue(TurntableGames.today().taken.contains(3));
    }

    @Test
    public void withdrawEntryAsksLoggedOutUsersToLogIn() {
        TurntableActivity a = open();
        Ui.tap(a, "turntable_guide_close_iv");
        // While logged out, the withdraw entry leads to the WeChat login screen; after login state
        // 1 is set, it opens the exchange screen.
        a.findViewById(R.id.turntable_exchange_tv).performClick();
        assertEquals(WeChatLoginActivity.class.getName(), next().getComponent().getClassName());
        AccountManager.setLoginState(1);
        a.findViewById(R.id.turntable_exchange_tv).performClick();
        assertEquals(ExchangeActivity.class.getName(), next().getComponent().getClassName());
    }
}
