/*
 * Opens the "我的" tab of the main screen on the stub server and checks the user header, the screens
 * its entries start, the daily-task list with its claims and activity total, the activity box and
 * the meal sign-in card. The helpers share the activity built by the last openMeTab. They look
 * views up by id name, the dialog on top first, and pop started intents one at a time.
 */
package com.model.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivel.MainActivity;
import com.lanvelia.global.sp.SpManager;
import com.module.gamevaluelibrary.data.DailyTaskProgress;
import com.module.gamevaluelibrary.data.TaskGameCode;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.RewardGames;
import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class UserFragmentTest {
    /**
     * Set by openMeTab and read by every view helper, so those helpers need openMeTab to have run
     * first.
     */
    private Activity activity;

    /**
     * Pauses the choreographer and turns ads on before building the main screen. It then settles
     * so the start-up requests finish, and taps the tab.
     */
    private void openMeTab() {
        ShadowChoreographer.setPaused(true);
        com.dalnora.AdManager.getInstance().setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(1500);
        Ui.tap(activity, "我的");
        Ui.settle(1000);
    }

    /** A view by its id name, in the dialog on top first, on screen or scrolled out of it. */
    private View view(String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        // A dialog on top is searched first, so its views win over same-named views on the screen
        // below.
        View found = Ui.dialog() != null ? Ui.dialog().findViewById(res) : null;
        return found != null ? found : activity.findViewById(res);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(String id) {
        view(id).performClick();
        // Each tap settles for half a second so its requests and screen changes land before the
        // next check.
        Ui.settle(500);
    }

    /**
     * Takes the next started intent off Robolectric's queue. Each call consumes one, and the
     * result is null when the queue is empty.
     */
    private String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheUserFromTheServerAndOpensItsScreens() {
        // 23000 coins show as 2.3 in money, 10000 coins to the unit.
        Store.INSTANCE.gold = 23000;
        openMeTab();
        assertEquals("23000", text("tv_user_coins"));
        assertEquals("2.3", text("tv_user_money"));
        assertEquals("去登录", text("tv_user_name"));
        assertTrue(text("tv_user_invitation_code").startsWith("邀请码 "));

        while (started() != null) ;
        // The loop above drains the intents started during opening, so each check here sees only
        // the intent its own tap started.
        tap("view_user_money_parent");
        assertEquals("com.module.wechatlibrary.WeChatLoginActivity", started());
        tap("tv_user_invitation_code");
        assertEquals("com.module.invitecodelibrary.InviteCodeActivity", started());
        tap("tv_user_setting");
        assertEquals("com.module.setting.UserSettingActivity", started());
        tap("user_charge_tip");
        assertEquals("com.elrivel.web.WebViewActivity", started());

        tap("tv_user_name"); // the visitor logs in: their (empty) nickname, no arrow
        assertEquals("", text("tv_user_name"));
        assertEquals(View.GONE, view("view_user_go_flag").getVisibility());
    }

    @Test
    public void afterAFailedStartLoginTheHeadTapSignsInAndTheTabLoads() throws Exception {
        // The start-up login fails with a 500. The code is reset after opening so the head tap's
        // login can succeed.
        Store.INSTANCE.errorCode = 500;
        openMeTab();
        Store.INSTANCE.errorCode = 0;
        // Without a login, the daily-task list has no action button yet.
        assertNull(view("daily_task_action"));

        tap("tv_user_name");
        Ui.settle(1000);
        // The head tap also started the task-wall game on the server, which loads the task list.
        assertEquals("GameTaskWall", StubServer.start().last("/api/v1/game/start").get("gameCode", ""));
        assertNotNull(view("daily_task_action"));
        assertEquals("去登录", text("tv_user_name"));
    }

    /** The button of a daily-task row, in the server's order (0 sign-in … 5 idiom). */
    private TextView task(int row) {
        // Takes the row view at that position and finds its action button by resource id within
        // the row.
        return ((ViewGroup) view("daily_task_list")).getChildAt(row).findViewById(R.id.daily_task_action);
    }

    @Test
    public void aDailyTaskPaysOnceWhenDoneAndTheActivityTotalFollowsTheServer() throws Exception {
        openMeTab();
        // not done: "去完成" sends nothing
        task(0).performClick();
        Ui.settle(1000);
        assertNull(StubServer.start().last("/api/v1/game/finished"));

        // done as the sign-in card and the idiom tab mark it: each claimed once, then shown as claimed
        DailyTaskProgress.Companion.getINSTANCE().completeStep(TaskGameCode.GameSignin);
        DailyTaskProgress.Companion.getINSTANCE().completeStep(TaskGameCode.GameWordChain);
        // Rows 0 and 5 are the sign-in and idiom rows completed just above.
        for (int row : new int[]{0, 5}) {
            assertEquals("领取", task(row).getText().toString());
            task(row).performClick();
            // The claim takes several seconds to reach the server and update the row.
            Ui.settle(3000);
            assertEquals("GameTaskWall", StubServer.start().last("/api/v1/game/finished").get("gameCode", ""));
            // Each claim shows a gain of 10 activity points.
            assertEquals("+10", text("tv_energy_amount"));
            assertEquals("已领取", task(row).getText().toString());
        }
        // Two claims of 10 make the day's total 20, and the stub's private energy field agrees.
        assertEquals("今日活跃度：20", text("achievement_energy"));
        java.lang.reflect.Field energy = RewardGames.State.class.getDeclaredField("energy");
        energy.setAccessible(true);
        assertEquals(20, energy.getInt(RewardGames.state()));
    }

    /** A new task cycle from the server (the next day) clears the steps done in the last one. */
    @Test
    public void aNewTaskCycleClearsTheStepsDoneInTheLastOne() {
        openMeTab();
        DailyTaskProgress.Companion.getINSTANCE().completeStep(TaskGameCode.GameSignin);
        // Shifts the stub's clock by 86 400 000 ms, one day, so reopening the tab starts a new
        // task cycle.
        Store.INSTANCE.clockOffset = 86_400_000L;
        openMeTab();
        assertEquals("去完成", task(0).getText().toString());
    }

    @Test
    public void activityBoxPaysAfterItsVideo() throws Exception {
        // The stub's private energy is set to 20 before opening, so the tab loads with enough
        // activity for the first box.
        Field energy = RewardGames.State.class.getDeclaredField("energy");
        energy.setAccessible(true);
        energy.setInt(RewardGames.state(), 20);
        openMeTab();
        ((ViewGroup) view("achievement_boxes")).getChildAt(0).performClick();
        Ui.settle(500);
        // The first box offers a red packet of 100.0 yuan. Opening it plays a video that another
        // test's helper closes.
        assertEquals("100.0元", text("tv_red_packet_content"));
        tap("btn_red_packet_open");
        com.lanvelia.sign.SignViewTest.closeAd(activity);

        // The stub recorded one game-task-wall stat and paid 100 coins, shown as a 0.01 reward,
        // which matches 10000 coins to the unit.
        assertEquals(Integer.valueOf(1), Store.INSTANCE.lastStat.get("GameTaskWall"));
        assertEquals(100, Store.INSTANCE.gold);
        assertEquals("0.01", com.lanvelia.sign.SignViewTest.reward());
    }

    @Test
    public void mealSignCardShowsItsTaskAndRewardsItOnceDone() {
        openMeTab();
        assertTrue(text("meal_sign_task").startsWith("今日任务："));
        tap("meal_sign_btn");
        tap("meal_sign_dialog_btn");
        // Before the required play time, the card's button only answers with a "再玩" toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再玩"));

        // Ten minutes of foreground time, 600 000 ms, meets the task, so reopening the card offers
        // the claim.
        SpManager.getInstance().putLong("foreground_live_time", 10 * 60 * 1000L);
        Ui.dialog().dismiss();
        tap("meal_sign_btn");
        assertEquals("领取餐补", text("meal_sign_dialog_btn"));
        // Claiming turns the dialog to its finished state, with a withdraw button.
        tap("meal_sign_dialog_btn");
        assertEquals("任务完成", text("meal_sign_dialog_title"));
        assertEquals("立即提现", text("meal_sign_dialog_btn"));
    }
}
