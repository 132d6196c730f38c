/*
 * Drives the main activity's games tab: it taps each labelled row in turn and checks which
 * activity class the row starts. It then builds the task-wall activity from the intent its row
 * produced and checks its content and back button. The application's started-activity queue, read
 * through Robolectric's shadow, links each tap to its intent.
 */
package com.module.gamelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elrivel.MainActivity;
import com.lanvelia.rain.RainRuleActivity;
import com.module.doll.DollMachineActivity;
import com.module.homelibrary.fragment.DyActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games tab: each row opens its game, the task wall shows the user's offers. */
@RunWith(AppRunner.class)
public class GameFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachRowOpensItsGame() {
        Ui.settle(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(500);
        assertTrue(Ui.tap(main, "娱乐"));
        // Label and expected activity class name per row; the last two rows share
        // NewsHostActivity, so only class names are compared, not screens.
        String[][] rows = {{"幸运大转盘", "com.module.turntablelibrary.TurntableActivity"},
                {"抓娃娃", DollMachineActivity.class.getName()}, {"红包雨", RainRuleActivity.class.getName()},
                {"走路赛", "com.module.matchlibrary.match.JoinMatchActivity"},
                {"福利券", "com.module.lotteryticket.lotteryticket.LotteryTicketActivity"}, {"任务墙", DyActivity.class.getName()},
                {"看资讯", NewsHostActivity.class.getName()}, {"短视频", NewsHostActivity.class.getName()}};
        Intent last = null;
        for (String[] row : rows) {
            // Cleared before each tap so the next started intent belongs to this row and not to
            // startup or an earlier row.
            shadowOf(app).clearNextStartedActivities();
            assertTrue(row[0], Ui.tap(main, row[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(row[0], row[1], started.getComponent().getClassName());
            // Keeps the first intent aimed at DyActivity, so the wall is built below with the
            // extras its row passed.
            if (last == null && row[1].equals(DyActivity.class.getName())) last = started;
        }
        // The queue must be empty after the last row: no tap may start a second activity.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        Activity wall = Robolectric.buildActivity(DyActivity.class, last).setup().get();
        Ui.settle(300);
        // The expected text embeds AccountManager.getUk(), tying the shown line to the current
        // account.
        assertNotNull(Ui.find(wall, "Ad\n用户 " + com.lanvelia.global.util.http.AccountManager.getUk()));
        assertTrue(Ui.tap(wall, "btnBack"));
        assertTrue(wall.isFinishing());
    }
}
