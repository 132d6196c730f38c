/*
 * Tests the round page of the hourly red envelope rain, using the clock and routing helpers of
 * RainRuleActivityTest. round starts the app, moves the clock to a second after the next full
 * hour, opens the chat route and waits for the first envelope. items reads the chat list, and
 * openEnvelope opens one envelope and returns the amount shown. The tests cover envelopes arriving
 * through the round up to the result page, a round that is not on or was played already closing
 * the page, and a double tap counted once.
 */
package com.lanvelia.rain;

import android.app.Application;
import android.content.Intent;

import com.lanvelia.global.sp.SpManager;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.lanvelia.rain.RainRuleActivityTest.begin;
import static com.lanvelia.rain.RainRuleActivityTest.later;
import static com.lanvelia.rain.RainRuleActivityTest.open;
import static com.lanvelia.rain.RainRuleActivityTest.run;
import static com.lanvelia.rain.RainRuleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class RainChatActivityTest {
    static final String CHAT = "/rainModule/rainModule/RainChatActivity";

    /** The round of the rain on the hour, joined a moment after it began, with its first envelope on screen. */
    static RainChatActivity round() throws Exception {
        begin();
        later(RainRuleActivityTest.toRain());
        RainChatActivity chat = open(RainChatActivity.class, CHAT);
        Ui.settle(1000);
        return chat;
    }

    static List<RainChatItemView> items(RainChatActivity chat) {
        return ((RainChatListView) chat.findViewById(R.id.chat_list)).getList();
    }

    /** Opens envelope i and returns the amount it shows. */
    static float openEnvelope(RainChatActivity chat, int i) {
        items(chat).get(i).getRedPacket().performClick();
        Ui.settle(100);
        // An envelope that can still be opened shows this greeting; one already gone shows another
        // text and no open button.
        assertEquals("恭喜发财，大吉大利", text(chat, "big_red_packet_desc"));
        assertTrue(Ui.tap(chat, "big_red_packet_open"));
        return Float.parseFloat(text(chat, "get_red_packet_num"));
    }

    @Test
    public void anEnvelopeComesEveryIntervalOpensToItsAmountAndTheRoundEndsAfterThem() throws Exception {
        RainChatActivity chat = round();
        Application app = chat.getApplication();
        assertEquals(1, items(chat).size());
        float amount = openEnvelope(chat, 0);
        assertTrue(amount > 0);
        // The round id is the start of the current hour in epoch seconds. For example, now =
        // 7,200,500 ms gives 7,200,500 / 3,600,000 = 2, and 2 × 3600 = 7200, so the first
        // envelope's award id is 7200-0.
        long volume = Store.INSTANCE.now() / 3_600_000 * 3600;
        assertEquals("{\"redEnvelopeAwardId\":\"" + volume + "-0\"}", StubServer.start().last("/api/v1/game/finished").params.get("extensions"));
        assertTrue(Ui.tap(chat, "get_red_packet_back"));

        // Eight more seconds bring a second envelope into the list.
        run(8000);
        assertEquals(2, items(chat).size());
        // the last envelope of a rain is gone by the time it comes
        run(25000);
        // 25 s later the fifth envelope, index 4, is on screen, and it is already empty when
        // clicked.
        items(chat).get(4).getRedPacket().performClick();
        Ui.settle(100);
        assertEquals("手慢了，红包派完了", text(chat, "big_red_packet_desc"));
        assertNull(Ui.find(chat, "big_red_packet_open"));
        assertTrue(Ui.tap(chat, "big_red_packet_close"));

        // After 30 s more the round is over: the chat finishes and starts the result page with the
        // one amount won and IsBreak false, because the round was not left early.
        run(30000);
        assertTrue(chat.isFinishing());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(RainResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(amount, result.getFloatExtra("AwardValue", 0f), 0.0001f);
        assertFalse(result.getBooleanExtra("IsBreak", true));
    }

    @Test
    public void aRoundThatIsNotFallingOrWasPlayedAlreadyClosesThePage() throws Exception {
        Application app = begin();
        // Half an hour past the hour no rain is falling, so opening the round shows a network
        // toast and closes.
        later(RainRuleActivityTest.toRain().plusMinutes(30));
        RainChatActivity chat = open(RainChatActivity.class, CHAT);
        Ui.settle(1000);
        assertEquals("网络开小差了，稍等一下~", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());

        // Another 30 minutes reach the next hour: this round plays, and its id, the hour start in
        // seconds, is stored as RainLastGameId.
        later(Duration.ofMinutes(30));
        open(RainChatActivity.class, CHAT);
        Ui.settle(1000);
        assertEquals(Store.INSTANCE.now() / 3_600_000 * 3600, SpManager.getInstance().getLong("RainLastGameId", 0));
        // Opening the same round again finds its id already played, so the page closes and starts
        // the rules page instead.
        RainChatActivity again = open(RainChatActivity.class, CHAT);
        Ui.settle(1000);
        assertTrue(again.isFinishing());
        assertEquals(RainRuleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A quick double tap on the open button counts the envelope's amount once. */
    @Test
    public void aDoubleTapOnOpenCountsTheEnvelopeOnce() throws Exception {
        RainChatActivity chat = round();
        Application app = chat.getApplication();
        items(chat).get(0).getRedPacket().performClick();
        Ui.settle(100);
        // Two clicks with no settling between them, so the second lands before the first has been
        // answered.
        chat.findViewById(R.id.big_red_packet_open).performClick();
        chat.findViewById(R.id.big_red_packet_open).performClick();
        Ui.settle(500);
        float amount = Float.parseFloat(text(chat, "get_red_packet_num"));
        assertTrue(Ui.tap(chat, "get_red_packet_back"));

        // 63 s lets the round end; the result must carry the single amount read from the screen,
        // not a doubled one.
        run(63000);
        assertTrue(chat.isFinishing());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(RainResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(amount, result.getFloatExtra("AwardValue", 0f), 0.0001f);
    }
}
