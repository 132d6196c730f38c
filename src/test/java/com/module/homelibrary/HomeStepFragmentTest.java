/*
 * Exercises the home tab's coin features against the Store and StubServer: the balance display, a
 * random coin that pays an award and can be doubled by a video, the timed box, and the task list
 * with its offline layout. Each test builds the main activity through home(), which fixes the
 * store's gold at 1234, so every expected balance is 1234 plus what the flow pays. Videos are
 * closed through closeAd(), and MediationAdLoader.noFill decides whether a video fills. @After
 * resets that static flag so one test's no-fill does not reach the next.
 */
package com.module.homelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivel.MainActivity;
import com.dalnora.AdManager;
import com.lanvelia.internal.WeChatLoginHelper;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.RewardGames;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class HomeStepFragmentTest {
    @Before
    public void pause() {
        // With Robolectric's choreographer paused, frame callbacks are posted with a delay and run
        // only as the main looper's clock advances.
        ShadowChoreographer.setPaused(true);
        System.setProperty("http.agent", "Dalvik/2.1.0"); // set by Android's runtime, not by Robolectric
    }

    @After
    public void fill() {
        MediationAdLoader.noFill = false;
    }

    /** The home tab of a returning user (new-user packet taken) holding 1234 coins, bound to WeChat if asked. */
    static Activity home(boolean wechat) {
        // With the packet taken, the home tab opens without the new-user flow that NewUserTaskTest
        // drives.
        RewardGames.state().newUserTaken = true;
        Store.INSTANCE.gold = 1234;
        AdManager.getInstance().setEnabled(true); // as after the privacy agreement
        Ui.settle(1000);
        // The login runs before the activity is built so the tab starts bound to WeChat; with
        // false the user stays a visitor, which loggedOutCoinTapGoesToWeChatLogin relies on.
        if (wechat) WeChatLoginHelper.INSTANCE.login("c1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        return main;
    }

    /**
     * Fails with the key as its message when no view matches, instead of with a
     * NullPointerException from the cast.
     */
    static String text(Activity a, String key) {
        View v = Ui.find(a, key);
        assertNotNull(key, v);
        return ((TextView) v).getText().toString();
    }

    /** Closes the placeholder ad on top (a video rewards on close). */
    static void closeAd() {
        // Checks that the dialog on top is the ad before dismissing it, so no other dialog is
        // dismissed and the payout misread.
        assertEquals("Ad", ((TextView) Ui.find(Ui.dialog().getWindow().getDecorView(), "Ad")).getText());
        Ui.dialog().dismiss();
        Ui.settle(1000);
    }

    @Test
    public void homeShowsCoinsAndATappedCoinPaysItsAwardIntoTheBalance() {
        Activity main = home(true);
        assertEquals("1234", text(main, "coin_view_tv"));
        assertTrue(Ui.tap(main, "tv_random_num"));
        Ui.settle(1000);
        // The award is random, so it is read back from the store: gold of 1500 after the tap gives
        // an award of 266, and the dialog must show +266.
        int award = Store.INSTANCE.gold - 1234;
        assertTrue(award > 0);
        assertEquals("+" + award, text(main, "reward_amount"));
        Ui.settle(3000);
        // Closing the reward dialog brings up a video; the displayed balance is checked only after
        // that video is closed.
        assertTrue(Ui.tap(main, "close_btn"));
        closeAd();
        Ui.settle(1000);
        assertEquals(String.valueOf(1234 + award), text(main, "coin_view_tv"));
    }

    @Test
    public void loggedOutCoinTapGoesToWeChatLogin() {
        Activity main = home(false);
        assertTrue(Ui.tap(main, "tv_random_num"));
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("WeChatLoginActivity"));
        // The redirect happens before any payout: gold stays at the 1234 set by home().
        assertEquals(1234, Store.INSTANCE.gold);
    }

    @Test
    public void boxOpensThroughAVideoWhenDueAndThenCountsDown() {
        Activity main = home(true);
        assertTrue(Ui.tap(main, "box_view"));
        assertTrue(Ui.tap(main, "观看视频领取奖励"));
        closeAd();
        // Opening the box pays 200, so gold goes from 1234 to 1434.
        assertEquals(1234 + 200, Store.INSTANCE.gold);
        assertEquals("+" + 200, text(main, "reward_amount"));
        Ui.dialog().dismiss();
        // The box then shows its next countdown, which the pattern accepts from 09:50 to 09:59,
        // such as 09:58.
        assertTrue(text(main, "box_view").matches("09:5\\d.*"));
    }

    @Test
    public void boxTheServerRefusesShowsItsMessageAndPaysNothing() {
        // The box falls due one minute after the store's clock, so the open is refused.
        RewardGames.state().boxDue = Store.INSTANCE.now() + 60_000;
        Activity main = home(true);
        assertTrue(Ui.tap(main, "box_view"));
        assertTrue(Ui.tap(main, "观看视频领取奖励"));
        closeAd();
        assertEquals("宝箱冷却中", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, Store.INSTANCE.gold);
    }

    @Test
    public void boxWithoutAVideoIsNotOpened() throws Exception {
        // With no fill the video never shows, so the box must neither pay nor send a start call.
        MediationAdLoader.noFill = true;
        Activity main = home(true);
        assertTrue(Ui.tap(main, "box_view"));
        assertTrue(Ui.tap(main, "观看视频领取奖励"));
        Ui.settle(1000);
        assertEquals(1234, Store.INSTANCE.gold);
        // Scans every recorded request: a /api/v1/game/start carrying gameCode GameOpenbox would
        // mean the box was opened without a video.
        for (StubServer.Call c : StubServer.start().calls) {
            assertFalse(c.path.equals("/api/v1/game/start") && "GameOpenbox".equals(c.params.get("gameCode")));
        }
    }

    /** Taps the reward dialog's double and closes the video (or none fills): the award paid again, or nothing. */
    private void doubleTheCoin(boolean video) {
        Activity main = home(true);
        assertTrue(Ui.tap(main, "tv_random_num"));
        Ui.settle(1000);
        int award = Store.INSTANCE.gold - 1234;
        // Set only after the first award, so only the double's video is affected.
        MediationAdLoader.noFill = !video;
        assertTrue(Ui.tap(main, "double_reward_layout"));
        if (video) closeAd();
        Ui.settle(1000);
        // With a video the award is paid a second time: an award of 300 gives 1834; without a
        // video gold stays at 1534.
        int paid = video ? award : 0;
        assertEquals(1234 + award + paid, Store.INSTANCE.gold);
        assertTrue(Ui.tap(main, "btnPositive")); // the progress dialog that follows, then the closing video
        if (video) closeAd();
        Ui.settle(1000);
        assertEquals(String.valueOf(1234 + award + paid), text(main, "coin_view_tv"));
    }

    @Test
    public void rewardDoubledThroughAVideo() {
        doubleTheCoin(true);
    }

    @Test
    public void rewardNotDoubledWithoutAVideo() {
        doubleTheCoin(false);
    }

    @Test
    public void taskListLoadsAndATaskTapPaysOnceWithTheNetworkErrorLayoutWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network when the tab is built, so the network-error layout replaces the task
        // list.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = home(true);
        assertTrue(Ui.find(main, "net_work_layout") != null);
        // A connected Wi-Fi network is restored before the layout is tapped, so the reload can
        // succeed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Ui.tap(main, "net_work_layout"));
        Ui.settle(1000);
        assertNull(Ui.find(main, "net_work_layout"));
        assertEquals("看视频领金币", text(main, "home_task_name"));
        assertEquals("刮刮卡", text(main, "home_sc_card"));
        assertTrue(Ui.tap(main, "home_task_btn"));
        Ui.settle(1000);
        // The task pays 300 once, and afterwards its button shows the completed label.
        assertEquals(1234 + 300, Store.INSTANCE.gold);
        assertEquals("+300", text(main, "reward_amount"));
        Ui.dialog().dismiss();
        assertEquals("已完成", text(main, "home_task_btn"));
    }
}
