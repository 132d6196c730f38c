/*
 * Tests the idiom quiz tab of the main activity against the Store and StubServer. It covers
 * questions, payouts for right and wrong answers, the visitor redirect, the interpretation page,
 * the locked and cool-down states, withdrawal, reported stats and offline taps. @Before enables
 * ads and keeps the server; day() writes the day's level and unlock time into the store before
 * open() builds the activity on the tab; answers() and text() read the screen back. Stats are
 * checked through ShadowLog lines tagged StatReporter, and server.last shows what the last request
 * to a path carried.
 */
package com.module.idiomlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dalnora.AdManager;
import com.elrivel.MainActivity;
import com.lanvelia.internal.WeChatLoginHelper;
import com.module.exchangelibrary.ExchangeActivity;
import com.module.wechatlibrary.WeChatLoginActivity;
import com.synovan.ads.MediationAdLoader;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.IdiomGames;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdiomFragmentTest {
    /**
     * Replaced by each open(), so a test that opens twice reads the newest activity.
     */
    private MainActivity main;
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

    /** The day's quiz on the stand-in at level, the question locked for locked seconds. */
    private static void day(int level, int locked) {
        // Changes to the record for IdiomGames.CODE must come before open(), which loads the tab's
        // day.
        IdiomGames.Day d = Store.INSTANCE.game(IdiomGames.CODE, IdiomGames.Day::new);
        d.level = level;
        // Seconds are widened to long before multiplying, so 600 gives 600000 ms past the store's
        // clock and large values cannot overflow an int.
        d.unlockAt = Store.INSTANCE.now() + locked * 1000L;
    }

    /** The main screen on the idiom tab, signed in with WeChat or only as a visitor. */
    private void open(boolean wechat) {
        // Logging in before the build starts the tab bound to WeChat; without it the user stays
        // the visitor from startup.
        if (wechat) WeChatLoginHelper.INSTANCE.login("code1");
        Ui.settle(300);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        Ui.tap(main, "猜成语");
        Ui.settle(1000);
    }

    private String text(String id) {
        return ((TextView) Ui.find(main, id)).getText().toString();
    }

    private String answers() {
        // Concatenates the four answers in id order, giving the empty string when none shows text,
        // as during a lock.
        String s = "";
        for (int id : new int[]{R.id.idiom_answer_1, R.id.idiom_answer_2, R.id.idiom_answer_3, R.id.idiom_answer_4}) {
            s += ((TextView) main.findViewById(id)).getText();
        }
        return s;
    }

    private static boolean stat(String text) {
        // A stat counts as sent when any StatReporter log line contains the text.
        return ShadowLog.getLogsForTag("StatReporter").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void theTabShowsTheDaysFirstQuestionWithFourAnswers() {
        open(true);
        assertEquals("字言句文", answers());
        // Twenty questions a day: level 0 shows 20 left, and day(3, 0) below shows 17.
        assertEquals("剩余20关", text("idiom_answer_index"));
        assertTrue(stat("eventId=30066"));
    }

    @Test
    public void theServersNextDayStartsTheQuestionsAgain() {
        day(3, 0);
        open(true);
        assertEquals("剩余17关", text("idiom_answer_index"));

        // Moving the store's clock ahead by 86_400_000 ms, a full day, makes the next load a new
        // day: the count is back to 20 and the first question returns.
        Store.INSTANCE.clockOffset += 86_400_000L;
        open(true);
        assertEquals("剩余20关", text("idiom_answer_index"));
        assertEquals("字言句文", answers());
    }

    @Test
    public void aRightAnswerPaysThenTheNextQuestionComes() {
        open(true);
        assertTrue(Ui.tap(main, "字"));
        // The finished call carries the answer as JSON nested in a string: wordAnswer holds
        // question id 1 and the chosen character.
        assertEquals("{\"wordAnswer\":\"{\\\"id\\\":\\\"1\\\",\\\"answer\\\":\\\"字\\\"}\"}",
                server.last("/api/v1/game/finished").get("extensions", ""));
        assertTrue(Ui.dialog() instanceof IdiomGoldRewardDialog);
        assertEquals("+200", text("reward_amount"));
        // A right answer pays 200 to a balance that starts at 0 in this class.
        assertEquals(200, Store.INSTANCE.gold);

        assertTrue(Ui.tap(main, "继续赚金币"));
        assertNull(Ui.dialog());
        // Continuing replaces the four answers with the next question's.
        assertEquals("意心花新", answers());
        assertEquals("200", text("coin_view_tv"));
    }

    @Test
    public void aWrongAnswerPaysNothingAndGoesOn() {
        open(true);
        assertTrue(Ui.tap(main, "言"));
        assertTrue(Ui.dialog() instanceof IdiomWrongGoldRewardDialog);
        assertEquals(0, Store.INSTANCE.gold);

        assertTrue(Ui.tap(main, "继续答题"));
        assertEquals("意心花新", answers());
        // A wrong answer still uses up the question, leaving 19.
        assertEquals("剩余19关", text("idiom_answer_index"));
    }

    @Test
    public void aVisitorIsSentToTheWeChatLogin() {
        open(false);
        assertTrue(Ui.tap(main, "字"));
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(WeChatLoginActivity.class.getName(), next.getComponent().getClassName());
        // The redirect comes before any request: no finished call was made.
        assertNull(server.last("/api/v1/game/finished"));
    }

    @Test
    public void theInterpretationShowsTheAnsweredIdiomsAndContinueGoesOn() {
        open(true);
        Ui.tap(main, "言");
        assertTrue(Ui.tap(main, "查看成语释义"));
        // The interpretation page is started for a result; it is built from that intent so it
        // shows the idioms just answered.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(IdiomInterpretationActivity.class, asked.intent).setup().get();
        assertEquals("一字千金", ((TextView) page.findViewById(R.id.idiom_1).findViewById(R.id.idiom_detail_word)).getText().toString());
        assertEquals("咬文嚼字", ((TextView) page.findViewById(R.id.idiom_2).findViewById(R.id.idiom_detail_word)).getText().toString());

        assertTrue(Ui.tap(page, "继续填词"));
        assertTrue(page.isFinishing());
        // The page's result code is handed back to the main activity by hand, since Robolectric
        // does not deliver it between separately built activities.
        shadowOf(main).receiveResult(asked.intent, shadowOf(page).getResultCode(), null);
        Ui.settle(300);
        assertNull(Ui.dialog());
        assertEquals("意心花新", answers());
    }

    @Test
    public void aLockedQuestionShowsItsCountdownThenItsAnswers() {
        // Level 5, with the question locked for 600 seconds.
        day(5, 600);
        open(true);
        assertNotNull(Ui.find(main, "idiom_countdown_layout"));
        assertEquals("", answers());
        // 601 one-second steps of the main looper, one more than the lock, so the countdown has
        // ended by the check.
        for (int s = 0; s <= 600; s++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Ui.find(main, "idiom_countdown_layout"));
        assertEquals("意心花新", answers());
    }

    @Test
    public void theCoolDownHoldsTheAnswersUntilItsVideo() {
        // Level 8 opens in the cool-down.
        day(8, 0);
        open(true);
        assertNotNull(Ui.find(main, "休息一下，冷却中"));
        // During the cool-down a tap on the first answer is expected to return false.
        assertFalse(Ui.tap(main, "idiom_answer_1"));
        assertTrue(Ui.tap(main, "rl_ad_click"));
        assertTrue(Ui.tap(main, "btn_close"));
        assertNull(Ui.find(main, "休息一下，冷却中"));
        // Closing the video records value 1 under IdiomGames.CODE but sends no answer yet.
        assertEquals(1, Store.INSTANCE.lastStat.get(IdiomGames.CODE).intValue());
        assertNull(server.last("/api/v1/game/finished"));
        assertTrue(Ui.tap(main, "idiom_answer_1"));
        assertNotNull(server.last("/api/v1/game/finished"));
    }

    @Test
    public void theCoolDownHoldsTheAnswersUntilItsCountdownEnds() {
        day(8, 0);
        open(true);
        assertNull(Ui.find(main, "idiom_answer_1"));
        // 121 one-second steps run the cool-down out without any video.
        for (int s = 0; s <= 120; s++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Ui.find(main, "休息一下，冷却中"));
        assertTrue(Ui.tap(main, "idiom_answer_1"));
        assertNotNull(server.last("/api/v1/game/finished"));
    }

    @Test
    public void withdrawOpensTheWeChatLoginThenTheExchange() {
        open(false);
        assertTrue(Ui.tap(main, "main_exchange"));
        // A visitor is sent to the WeChat login first; after the login the same button starts the
        // exchange.
        assertEquals(WeChatLoginActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        WeChatLoginHelper.INSTANCE.login("code1");
        Ui.settle(300);
        assertTrue(Ui.tap(main, "main_exchange"));
        assertEquals(ExchangeActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stat("eventId=30078"));
    }

    @Test
    public void timeOnTheTabAndLeavingTheRewardAreReported() throws Exception {
        open(true);
        Field f = IdiomFragment.class.getDeclaredField("enterTime"); // the app's clock is the real one: backdate the entry
        f.setAccessible(true);
        for (Object o : main.getSupportFragmentManager().getFragments()) {
            // Backdates each IdiomFragment's entry by 90.5 seconds, which leaving the tab must
            // report as value=1.50.
            if (o instanceof IdiomFragment) f.setLong(o, Instant.now().toEpochMilli() - 90_500);
        }
        assertTrue(Ui.tap(main, "我的"));
        assertTrue(stat("eventId=30065") && stat("value=1.50"));

        assertTrue(Ui.tap(main, "猜成语"));
        Ui.tap(main, "字");
        // Android sends this broadcast when the user leaves for the home or recent-apps screen;
        // with the reward dialog up, leaving must be reported against its double offer.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Ui.settle(100);
        assertTrue(stat("猜成语双倍金币-领取-跳出")); // the reward offers its double
    }

    /** An answer tapped with no network says so and frees the answers, so once back online the next tap is taken. */
    @Test
    public void anAnswerTappedOfflineLeavesTheAnswersFreeForWhenTheNetworkIsBack() {
        open(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connected network can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The store is marked down as well, so no request can succeed while offline.
        Store.INSTANCE.down = true;
        assertTrue(Ui.tap(main, "字"));
        Ui.settle(1000);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        Store.INSTANCE.down = false;
        // The same answer again: the offline tap left the answers free, so this tap reaches the
        // server and pays 200.
        assertTrue(Ui.tap(main, "字"));
        assertNotNull(server.last("/api/v1/game/finished"));
        assertTrue(Ui.dialog() instanceof IdiomGoldRewardDialog);
        assertEquals(200, Store.INSTANCE.gold);
    }
}
