/*
 * Tests the doll machine game under Robolectric with the choreographer paused, so frames run only
 * as the main looper is idled. open builds the machine screen with ads ready and dismisses the
 * first-visit guide; playEmptyRound and watchVideo drive rounds and rewarded videos. Some tests
 * read private fields of the machine view and the activity through reflection to follow the
 * sprites, the clamp and the double-award flag. Coins are read from Store and the game request
 * from StubServer.
 */
package com.module.doll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnora.Ads;
import com.elrivel.MainActivity;
import com.module.doll.view.DollClampView;
import com.module.doll.view.DollMachineView;
import com.module.doll.view.PrizeSprite;
import com.module.gamevaluelibrary.data.GameDoll;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class DollMachineActivityTest {
    /** The machine opened as its entries open it, its tries loaded, the guide put away. */
    private static DollMachineActivity open() {
        // The choreographer is paused before the screen is built so animation frames advance only
        // with the looper; the settle lets pending startup work finish first.
        ShadowChoreographer.setPaused(true);
        Ui.settle(1000);
        Ads.ready();
        DollMachineActivity doll = Robolectric.buildActivity(DollMachineActivity.class).setup().get();
        Ui.settle(1000);
        // assertTrue fails when there is nothing to tap, so each open() expects the guide of a
        // first visit.
        assertTrue(Ui.tap(doll, "我知道了"));
        return doll;
    }

    private static String text(DollMachineActivity doll, String key) {
        return ((TextView) Ui.find(doll, key)).getText().toString();
    }

    private static void watchVideo() {
        Ui.settle(1000);
        // Dismissing the video's dialog completes the watch; the second settle lets the reward be
        // applied.
        Ui.dialog().dismiss();
        Ui.settle(1000);
    }

    /** Starts a round without the start buff and lets its 20 seconds run out. */
    private static void playEmptyRound(DollMachineActivity doll) {
        assertTrue(Ui.tap(doll, "开始"));
        assertTrue(Ui.tap(doll, "直接开始"));
        // 210 steps of 100 ms advance the looper 21 seconds, one more than the round, so the round
        // is over and the award button is shown.
        for (int t = 0; t < 210; t++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(Ui.tap(doll, "收下奖励"));
        Ui.settle(500);
    }

    @Test
    public void theGamesTabOpensTheMachineWithTheGuideOnTheFirstVisitOnly() {
        ShadowChoreographer.setPaused(true);
        Ui.settle(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        assertTrue(Ui.tap(main, "娱乐"));
        assertTrue(Ui.tap(main, "抓娃娃"));
        // The tap on the games entry only queues an intent; the machine is built from that intent
        // so it opens as the entry opens it.
        DollMachineActivity doll = Robolectric.buildActivity(DollMachineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Ui.settle(1000);
        // A first visit starts with 3 tries and the guide shown.
        assertEquals("剩余次数：3", text(doll, "doll_left_count"));
        assertTrue(Ui.tap(doll, "我知道了"));
        assertNull(Ui.find(doll, "doll_guide_desc2_tv"));
        // A second build of the screen shows no guide, so the guide's seen state outlives the
        // first activity.
        ActivityController<DollMachineActivity> again = Robolectric.buildActivity(DollMachineActivity.class).setup();
        assertNull(Ui.find(again.get(), "我知道了"));
    }

    @Test
    public void theStartBuffOfferedForAVideoFlashesThenTakesEffect() throws Exception {
        DollMachineActivity doll = open();
        assertTrue(Ui.tap(doll, "开始"));
        View offer = Ui.find(doll, "doll_buff_video");
        // The offered buff is read from the resource id of the drawable beside the video button,
        // so the test passes whichever buff the machine picks.
        int buff = shadowOf(((ImageView) ((View) offer.getParent()).findViewById(R.id.doll_buff)).getDrawable()).getCreatedFromResId();
        assertTrue(Ui.tap(doll, "doll_buff_video"));
        watchVideo();
        ImageView flash = (ImageView) Ui.find(doll, "doll_buff");
        assertNotNull(flash);
        // After the video the same buff drawable flashes, and 1.5 seconds later it is gone.
        assertEquals(buff, shadowOf(flash.getDrawable()).getCreatedFromResId());
        Ui.settle(1500);
        assertNull(Ui.find(doll, "doll_buff"));
        Field doubled = DollMachineActivity.class.getDeclaredField("hasDoubleBuff");
        doubled.setAccessible(true);
        // Only one of the three checks has a true left side: fast must lower the move factor below
        // 1, slow must raise the prize factor above 1, double must set the private hasDoubleBuff
        // field, and the other two effects must be absent.
        assertEquals(buff == R.drawable.ic_doll_buff_fast, DollMachineView.DropTiming.INSTANCE.getMoveFactor() < 1f);
        assertEquals(buff == R.drawable.ic_doll_buff_slow, DollMachineView.DropTiming.INSTANCE.getPrizeFactor() > 1f);
        assertEquals(buff == R.drawable.ic_doll_buff_double, doubled.getBoolean(doll));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theClampCatchesWhatFliesUnderItAndTheDoubledAwardIsPaid() throws Exception {
        DollMachineActivity doll = open();
        DollMachineView machine = doll.findViewById(R.id.doll_machine_view);
        // The private sprite list and clamp are read by reflection so the test can see where the
        // prizes are and whether the clamp is already moving.
        Field f = DollMachineView.class.getDeclaredField("sprites");
        f.setAccessible(true);
        List<PrizeSprite> sprites = (List<PrizeSprite>) f.get(machine);
        f = DollMachineView.class.getDeclaredField("clamp");
        f.setAccessible(true);
        DollClampView clamp = (DollClampView) f.get(machine);
        // An off-screen canvas of the view's size lets draw() run once per pass and move the
        // sprites.
        Canvas canvas = new Canvas(Bitmap.createBitmap(machine.getWidth(), machine.getHeight(), Bitmap.Config.ARGB_8888));
        int h = machine.getHeight();

        assertTrue(Ui.tap(doll, "开始"));
        assertTrue(Ui.tap(doll, "直接开始"));
        // presents fly by the wall clock: frames follow it, and a tap comes when one is right under the clamp
        GameDoll.Present caught = null;
        // Searches for at most 15 seconds of wall time; each pass advances both the real clock and
        // the looper by 20 ms, because the presents move by the real clock.
        for (long end = System.currentTimeMillis() + 15000; caught == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            machine.draw(canvas);
            // While the clamp is animating no new grab is tried, so the pass only moves time on.
            if (clamp.isClampAnimating()) continue;
            // the one the machine grabs: the first in the grab band within the clamp's reach
            for (PrizeSprite s : sprites) {
                // The grab band is 55% to 85% of the view's height, and a sprite is within reach
                // when its x differs from the clamp's by less than half its scaled bitmap width;
                // for example, a 100-pixel bitmap at scale 0.8 must be within 40 pixels.
                if (!s.getStopped() && !s.getCollected() && s.isHit(h * 0.55f, h * 0.85f)
                        && Math.abs(s.getCurrentX() - clamp.getCurrentX()) < s.getMainBitmap().getWidth() * s.getScale() / 2) {
                    // Only presents whose type is at most BUFF_TYPE_SCORE are taken; when the
                    // first sprite in reach is another type, the break skips the tap and the
                    // search goes on.
                    if (s.getPresent().getType() <= GameDoll.Present.BUFF_TYPE_SCORE) caught = s.getPresent();
                    break;
                }
            }
            long now = SystemClock.uptimeMillis();
            // The touch is sent only once a present is chosen, so the machine grabs the same
            // sprite the loop found.
            if (caught != null) machine.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        }
        assertNotNull("nothing came under the clamp", caught);
        // Another 21 seconds ends the round so the result panel shows.
        for (int t = 0; t < 210; t++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A gold present pays its amount as gold and no points, and any other taken type pays its
        // amount as points: a gold present of 30 gives gold 30, points 0, while a score present of
        // 30 gives gold 0, points 30.
        int gold = caught.getType() == GameDoll.Present.BUFF_TYPE_GOLD ? caught.getAmount() : 0;
        int points = caught.getAmount() - gold;
        assertEquals(String.valueOf(gold > 0 ? gold : points), text(doll, gold > 0 ? "doll_result_score_count" : "doll_result_star_count"));
        // The package type 1, 2 or 3 picks the small, mid or big count view; index 0 has no view.
        assertEquals("X1", text(doll, new String[]{"", "ic_doll_result_small_count", "ic_doll_result_mid_count", "ic_doll_result_big_count"}[caught.getPackageType()]));

        assertTrue(Ui.tap(doll, "奖励翻倍"));
        watchVideo();
        // The game request's extensions carry the doll type, both amounts and the doubled flag,
        // and after the video the balance is twice the caught gold.
        assertEquals("{\"dollType\":2,\"addGold\":" + gold + ",\"addPoint\":" + points + ",\"double\":1}",
                StubServer.start().last("/api/v1/game/start").params.get("extensions"));
        assertEquals(2 * gold, Store.INSTANCE.gold);
        // One round has used one of the three tries.
        assertEquals("剩余次数：2", text(doll, "doll_left_count"));
    }

    @Test
    public void outOfTriesAVideoGivesOneMoreUntilTheVideosAreUsedUpToo() {
        DollMachineActivity doll = open();
        // Three empty rounds use up the tries; a video then gives one more try, twice, and a third
        // request shows the tip checked below.
        for (int i = 0; i < 3; i++) playEmptyRound(doll);
        assertEquals("剩余次数：0", text(doll, "doll_left_count"));
        for (int video = 0; video < 2; video++) {
            assertTrue(Ui.tap(doll, "开始"));
            assertEquals("看视频可额外获取1次机会！", text(doll, "doll_count_tip"));
            assertTrue(Ui.tap(doll, "领取"));
            watchVideo();
            assertEquals("剩余次数：1", text(doll, "doll_left_count"));
            playEmptyRound(doll);
        }
        assertTrue(Ui.tap(doll, "开始"));
        assertEquals("请明天再来获取次数吧！", text(doll, "doll_count_tip"));
        // Closing the tip leaves the start button on screen.
        assertTrue(Ui.tap(doll, "好的"));
        assertNull(Ui.find(doll, "doll_count_tip"));
        assertNotEquals(null, Ui.find(doll, "开始"));
    }
}
