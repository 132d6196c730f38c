/*
 * Walks a first start through the new-user red packet. The dialog shows the amount, its positive
 * button leads to a video, and closing the video pays 5000 gold and brings up the progress dialog.
 * A second build of the main activity then checks that the packet is neither offered nor paid
 * again, counting finished calls on StubServer across both starts.
 */
package com.module.homelibrary.task;

import android.app.Activity;

import com.dalnora.AdManager;
import com.elrivel.MainActivity;
import com.lanvelia.newuser.NewUserDialog2;
import com.lanvelia.reward.RewardProgressDialog;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import androidx.fragment.app.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class NewUserTaskTest {
    /**
     * Each call builds a fresh MainActivity through setup, so the second start reads the state the
     * first one left.
     */
    private FragmentActivity start() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        return main;
    }

    @Test
    public void aNewUserTakesTheRedPacketOnceThroughAVideo() throws Exception {
        ShadowChoreographer.setPaused(true);
        System.setProperty("http.agent", "Dalvik/2.1.0"); // set by Android's runtime, not by Robolectric
        AdManager.getInstance().setEnabled(true);
        Ui.settle(1000);
        FragmentActivity main = start();
        // The dialog is a fragment, so it is looked up among the support fragments.
        assertNotNull(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewUserDialog2).findFirst().orElse(null));
        assertEquals("0.50", ((android.widget.TextView) Ui.find(main, "tvAmount")).getText().toString());
        assertTrue(Ui.tap(main, "btnPositive"));
        Ui.settle(3500); // the tips dialog turns once, then the video comes
        assertNotNull(Ui.find(Ui.dialog().getWindow().getDecorView(), "Ad"));
        // Closing the video dialog is what pays the packet.
        Ui.dialog().dismiss();
        Ui.settle(1000);
        assertEquals(5000, Store.INSTANCE.gold);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RewardProgressDialog));

        // the next start finds it taken: no dialog, the entry hidden, nothing paid again
        Activity again = start();
        assertNull(Ui.find(again, "home_new_user_iv"));
        assertEquals(5000, Store.INSTANCE.gold);
        // Exactly one /api/v1/game/finished call across both starts, so the second start paid
        // nothing.
        assertEquals(1, StubServer.start().calls.stream().filter(c -> c.path.equals("/api/v1/game/finished")).count());
    }
}
