package com.module.homelibrary;

import android.content.Intent;

import com.elrivel.MainActivity;
import com.module.ToolScreens;
import com.module.accountcheck.AccountCheckActivity;
import com.module.boost.BoostListActivity;
import com.module.checkbatterylibrary.CheckBatteryActivity;
import com.module.cool.CoolListActivity;
import com.module.fileclean.GroupFileCleanActivity;
import com.module.privacycheck.PrivacyCheckActivity;
import com.module.wifilibrary.WifiBoostListActivity;
import com.wealth.battery.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class NewPowerHomeFragmentTest {
    @Test
    public void eachToolButtonOpensItsScreen() {
        MainActivity main = ToolScreens.powerHome();
        Object[][] tools = {{R.id.home_clean_iv, GroupFileCleanActivity.class}, {R.id.home_boot_iv, BoostListActivity.class},
                {R.id.home_cool_iv, CoolListActivity.class}, {R.id.text_wifi_boot, WifiBoostListActivity.class},
                {R.id.text_account, AccountCheckActivity.class}, {R.id.text_risk_check, PrivacyCheckActivity.class},
                {R.id.text_check_battery, CheckBatteryActivity.class}};
        for (Object[] tool : tools) {
            main.findViewById((Integer) tool[0]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
        }
    }
}
