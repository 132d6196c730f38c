/*
 * Tests the sign-in card on the tab labelled 我的 and the sign dialog shown at start. The stub's
 * UserGames state sets the last sign-in day and the streak. forgetSignData runs before and after
 * every test, openMeTab builds MainActivity with ads enabled and opens the tab, and card, text and
 * reward read views from the card and from the dialog on top. The tests cover ordinary and
 * advanced sign-in, the countdown that reloads the card into the red packet dialog, and giving up
 * the start dialog with and without an ad.
 */
package com.lanvelia.sign;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivel.MainActivity;
import com.lanvelia.global.PermissionRequestingActivity;
import com.lanvelia.global.sp.SpManager;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.R;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.UserGames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class SignViewTest {
    private Activity activity;

    /** SignManage keeps its data for a minute in the process; each test starts without it. */
    @Before
    @After
    public void forgetSignData() throws Exception {
        // Releases first, then nulls the data and sets loadTime to 0 by reflection, so the
        // one-minute cache counts as expired on the next read.
        SignManage.Companion.getInstance().release();
        SignManage.Companion.getInstance().setMSignData(null);
        Field loadTime = SignManage.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(SignManage.Companion.getInstance(), 0L);
    }

    /** The server's sign-in state as if the user last signed in `daysAgo` days ago, on day `streak` of the cycle. */
    static void signedBefore(int daysAgo, int streak) {
        UserGames.State st = UserGames.state();
        // lastDay is an epoch day: today by the stub clock minus daysAgo, so 0 means signed today
        // and 1 means yesterday.
        st.lastDay = Store.INSTANCE.clock().toLocalDate().toEpochDay() - daysAgo;
        st.streak = streak;
    }

    private View card(String id) {
        // Resolves the id name through the package's resources and searches only inside the
        // user_sign card, so matching ids elsewhere on the screen are never picked up.
        return activity.findViewById(R.id.user_sign).findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The reward the dialog on top shows, in yuan. */
    public static String reward() {
        android.app.Dialog d = Ui.dialog();
        return ((TextView) d.findViewById(R.id.tvReward)).getText().toString();
    }

    private String text(String id) {
        return ((TextView) card(id)).getText().toString();
    }

    private void openMeTab() {
        com.dalnora.AdManager.getInstance().setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(1500);
        Ui.tap(activity, "我的");
        Ui.settle(500);
    }

    /** Closes the rewarded video once it has loaded and shows. */
    public static void closeAd(Activity activity) {
        // Looks for the Ad view up to 30 times, settling 500 ms between looks, so about 15 s in
        // all, then fails if it has not appeared.
        for (int i = 0; i < 30 && Ui.find(activity, "Ad") == null; i++) Ui.settle(500);
        assertTrue(Ui.find(activity, "Ad") != null);
        assertTrue(Ui.tap(activity, "btn_close"));
        Ui.settle(1000);
    }

    @Test
    public void ordinarySignInPaysTheDayAndEndsIt() throws Exception {
        openMeTab();
        assertEquals("已连续签到0天", text("sign_text"));
        assertEquals("普通签到", text("tv_operation"));
        // The cycle's days are laid out four on the top row and three on the bottom, seven in all.
        assertEquals(4, ((android.view.ViewGroup) card("ll_sign_days_top")).getChildCount());
        assertEquals(3, ((android.view.ViewGroup) card("ll_sign_days_bottom")).getChildCount());
        card("tv_operation").performClick();
        Ui.settle(1000);

        // An ordinary sign-in reports GameHighSignin__Normal and pays 100 coins on day 1. The
        // dialog shows the coins cut to two places at 10000 a unit: 100 gives 0.01.
        assertEquals("GameHighSignin__Normal", StubServer.start().last("/api/v1/game/finished").get("gameCode", ""));
        assertEquals(100, Store.INSTANCE.gold);
        assertEquals("0.01", reward());
        assertEquals("已连续签到1天", text("sign_text"));
        assertEquals("今天签到次数已用完", text("tv_sign_tip"));

        // the server's clock a day on: its next sign-in day is open
        Store.INSTANCE.clockOffset += 86_400_000L;
        // SignManage's cached data must be dropped too, or the card would keep showing the state
        // from before the clock moved.
        forgetSignData();
        openMeTab();
        assertEquals("高级签到+350金币", text("tv_operation"));
    }

    @Test
    public void advancedSignInFirstPlaysTheVideoThenSettlesBothSignInsTogether() throws Exception {
        // Signed yesterday on day 1, so today is day 2 and the advanced sign-in is open.
        signedBefore(1, 1);
        openMeTab();
        assertEquals("高级签到+350金币", text("tv_operation"));
        card("tv_operation").performClick();
        Ui.settle(1000);
        closeAd(activity);

        // After the video the stub has GameHighSignin's stat at 1 and has paid both sign-ins in
        // one go.
        assertEquals(Integer.valueOf(1), Store.INSTANCE.lastStat.get("GameHighSignin"));
        // day 2: 150 ordinary + 350 advanced, in one reward
        assertEquals(500, Store.INSTANCE.gold);
        // 500 coins cut to two places at 10000 a unit is 0.05.
        assertEquals("0.05", reward());
        assertEquals("已连续签到2天", text("sign_text"));
        assertTrue(text("tv_bottom_tip").startsWith("下次签到倒计时"));
    }

    @Test
    public void whenTheWaitEndsTheCardReloadsAndTheRedPacketDialogSettlesTheAdvancedSignIn() throws Exception {
        // Signed today on day 2, with the red packet due a minute from now, so the card shows the
        // countdown instead of the button.
        signedBefore(0, 2);
        UserGames.State st = UserGames.state();
        st.packetDay = Store.INSTANCE.clock().toLocalDate().toEpochDay();
        st.nextPacket = Store.INSTANCE.now() + 60_000;
        SpManager.getInstance().putBoolean("key_user_first_sign", false);
        openMeTab();
        assertTrue(text("tv_bottom_tip").startsWith("下次签到倒计时"));

        // the packet opens on the server; the card's countdown runs out and it asks again
        st.nextPacket = 0;
        // nextPacket was zeroed before the clock runs 61 s past the 60 s countdown, so the reload
        // finds the packet open.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Ui.settle(500);
        assertEquals("高级签到+350金币", text("tv_operation"));
        card("tv_operation").performClick();
        Ui.settle(1500);
        assertTrue(Ui.dialog() instanceof SignRedDialog);
        // lav2 in the red packet dialog plays the video that settles the advanced sign-in.
        assertTrue(Ui.tap(activity, "lav2"));
        closeAd(activity);

        // The advanced sign-in alone is reported as GameHighSignin, with no Normal suffix. It pays
        // 350 coins, shown as 0.03 because 350 / 10000 = 0.035 is cut to two places.
        assertEquals("GameHighSignin", StubServer.start().last("/api/v1/game/finished").get("gameCode", ""));
        assertEquals(350, Store.INSTANCE.gold);
        assertEquals("0.03", reward());
    }

    /** The main screen of a user who signed yesterday, with the sign dialog that its start shows. */
    private SignDialog startSignDialog() throws Exception {
        signedBefore(1, 1);
        com.wealth.battery.stub.RewardGames.state().newUserTaken = true;
        com.dalnora.AdManager.getInstance().setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(1500);
        SignDialog dialog = null;
        // Keeps the last SignDialog among those shown, and returns null if none was shown.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d instanceof SignDialog) dialog = (SignDialog) d;
        return dialog;
    }

    @Test
    public void givingUpTheStartSignDialogPlaysItsAdAndSignsNothing() throws Exception {
        SignDialog dialog = startSignDialog();
        assertTrue(dialog.isShowing());
        // The decline text is looked up in the dialog's own window, not the activity's.
        assertTrue(Ui.find(dialog.getWindow().getDecorView(), "不用谢谢！").performClick());
        Ui.settle(500);
        assertTrue(!dialog.isShowing());
        closeAd(activity);
        // No game-finished call and no coins: declining signs nothing, even though an ad plays.
        assertNull(StubServer.start().last("/api/v1/game/finished"));
        assertEquals(0, Store.INSTANCE.gold);
    }

    /** Giving up the start sign dialog when no ad can show goes on with the start: the wallpaper's permission prompt opens. */
    @Test
    public void givingUpTheStartSignDialogWithoutAnAdGoesOnWithTheStart() throws Exception {
        SignDialog dialog = startSignDialog();
        shadowOf(activity).clearNextStartedActivities();
        // noFill is a static flag, so it is reset in finally; left set, it would keep later tests
        // from getting ads.
        MediationAdLoader.noFill = true;
        try {
            assertTrue(Ui.find(dialog.getWindow().getDecorView(), "不用谢谢！").performClick());
            Ui.settle(1500);
        } finally {
            MediationAdLoader.noFill = false;
        }
        assertNull(Ui.dialog());
        // With no ad to play, no dialog remains and the start goes on to
        // PermissionRequestingActivity, and nothing is reported to the server.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing follows the sign dialog", next);
        assertEquals(PermissionRequestingActivity.class.getName(), next.getComponent().getClassName());
        assertNull(StubServer.start().last("/api/v1/game/finished"));
    }
}
