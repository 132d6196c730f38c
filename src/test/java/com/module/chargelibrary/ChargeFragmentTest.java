/*
 * Drives the charge tab of the main screen under Robolectric. chargeTab fakes an 80% battery
 * reading with a chosen charging status, readies the ads, opens the main screen and returns the
 * tab's fragment. Each test then works the tab's views, the coin balance in Store and the dialogs
 * the tab opens. The tests cover the coin counter and the simulated charge while charging, the tip
 * dialog on plug-in, and a battery update that arrives while the tab is detached.
 */
package com.module.chargelibrary;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.dalnora.Ads;
import com.elrivel.MainActivity;
import com.module.ToolScreens;
import com.module.boost.BoostListActivity;
import com.module.chargelibrary.dialog.ChargeTipDialog;
import com.module.cool.CoolListActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ChargeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by chargeTab; the first test needs the activity itself to tap the video's close button,
     * and the last checks that it is still running.
     */
    private MainActivity main;

    private ChargeFragment chargeTab(boolean charging) {
        // The level is set twice, as the battery manager's capacity property and as the sticky
        // broadcast's level, so either reading gives 80 and the tab shows "80%".
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Ads are readied before the screen opens, because the reward claim below expects a video
        // with a close button.
        Ads.ready();
        main = ToolScreens.powerHome();
        Ui.settle(1000);
        return ToolScreens.fragment(main, ChargeFragment.class);
    }

    /**
     * Resolves the view id from its resource name at run time, so tests can name views by string;
     * an unknown name gives id 0, findViewById returns null and the getText call throws.
     */
    private static String text(View v, String id) {
        return ((TextView) v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void whileChargingCoinsCountUpAndASimulatedChargeIsClaimedAfterTheVideo() throws InterruptedException {
        View tab = chargeTab(true).requireView();
        assertEquals("80%", text(tab, "battery_text"));
        Ui.settle(2000);
        // After two more seconds of charging the counter must read a plus sign and a number whose
        // first digit is not zero, for example "+3" or "+1.25", so a counter stuck at zero fails.
        assertTrue(text(tab, "tvCoin").matches("\\+[1-9][\\d.]*"));
        assertEquals("点击模拟充电", text(tab, "btnExchange"));

        // The first click runs the simulated charge and turns the button to its claim text; the
        // second click claims, shows a video, and only closing it with btn_close pays the coins.
        tab.findViewById(R.id.btnExchange).performClick();
        Ui.settle(3000);
        assertEquals("点击领取收益", text(tab, "btnExchange"));
        Thread.sleep(1000); // the server counts the coins by the requests' wall-clock times

        int gold = Store.INSTANCE.gold;
        tab.findViewById(R.id.btnExchange).performClick();
        Ui.settle(1000);
        assertTrue(Ui.tap(main, "btn_close"));
        Ui.settle(1000);
        // Only an increase is checked, since the amount depends on how much wall-clock time passed
        // between the requests.
        assertTrue(Store.INSTANCE.gold > gold);
    }

    @Test
    public void plugInOffersTheTipWhoseButtonsLeadOn() {
        ChargeFragment charge = chargeTab(false);
        // With the tab showing a discharging battery, a power-connected broadcast brings up the
        // tip dialog, and its right button pays exactly 50 coins.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Ui.settle(500);
        assertNotNull(Ui.dialog());
        int gold = Store.INSTANCE.gold;
        Ui.dialog().findViewById(R.id.charge_dialog_btn_right).performClick();
        Ui.settle(1000);
        assertEquals(gold + 50, Store.INSTANCE.gold);

        // The dialog's third argument picks where its right button leads: 0 starts the cool list
        // and 1 the boost list; both dialogs are built directly rather than raised by a charger
        // event.
        new ChargeTipDialog(charge, charge.requireActivity(), 0).findViewById(R.id.charge_dialog_btn_right).performClick();
        ToolScreens.started(CoolListActivity.class);
        new ChargeTipDialog(charge, charge.requireActivity(), 1).findViewById(R.id.charge_dialog_btn_right).performClick();
        ToolScreens.started(BoostListActivity.class);
    }

    /** A charger plugged in while the charge tab is detached leaves the app running. */
    @Test
    public void aBatteryChangeWhileTheTabIsDetachedLeavesTheAppRunning() {
        ChargeFragment charge = chargeTab(false);
        // commitNow detaches at once, so the view is already gone when the next broadcast arrives.
        charge.getParentFragmentManager().beginTransaction().detach(charge).commitNow();
        assertNull(charge.getView());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Ui.settle(500);
        assertFalse(main.isFinishing());
    }
}
