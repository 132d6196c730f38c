package com.module.homelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.lanvelia.event.PowerActionEvent;
import com.module.homelibrary.view.HomePowerView;
import com.module.library.utils.EventBusUtil;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class NewPowerHomeFragmentTest {
    private static String opened(Application app) {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static void battery(Application app, int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        Ui.settle(100);
    }

    @Test
    public void powerHomeFromTheHomeTabOpensToolsTogglesSavingAndFollowsTheBattery() {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = HomeStepFragmentTest.home(false);
        assertTrue(Ui.tap(main, "home_power_entry"));
        HomePowerView power = main.findViewById(R.id.power_home_top_view);

        assertTrue(Ui.tap(main, "home_boot_iv"));
        assertTrue(opened(app).endsWith("BoostListActivity"));
        assertTrue(Ui.tap(main, "text_wifi_check"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("网络测速", web.getStringExtra("title"));

        battery(app, 57, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("57", Ui.find(main, "power_number_tv") == null ? null : ((android.widget.TextView) Ui.find(main, "power_number_tv")).getText().toString());
        assertTrue(Ui.tap(main, "power_home_saving_power_bt"));
        assertTrue(opened(app).endsWith("PowerSaving2Activity"));
        EventBusUtil.post(new PowerActionEvent(0)); // what the saving screen posts when it turns saving on
        assertEquals(HomePowerView.PowerMode.SAVING_MODE, power.getPowerMode());
        assertTrue(Ui.tap(main, "power_home_saving_power_bt"));
        assertEquals(HomePowerView.PowerMode.NORMAL_MODE, power.getPowerMode());

        battery(app, 60, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(HomePowerView.PowerMode.CHARGE_MODE, power.getPowerMode());
    }
}
