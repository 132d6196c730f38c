package com.elrivel;

import com.lanvelia.global.sp.SpManager;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(AppRunner.class)
public class StepApplicationTest {
    @Test
    public void startRunsToItsEndInTheMainProcess() throws Exception {
        StepApplication app = (StepApplication) RuntimeEnvironment.getApplication();
        Ui.settle(1000);
        assertNotNull(app.notificationReceiver);
        assertEquals(1, SpManager.getInstance().getInt("key_app_launch_count", 0));
        // decided once; Robolectric's package has no install time, so this counts as an old user
        assertEquals(1, SpManager.getInstance().getInt("install_version", 0));
        // the visitor login reached the stand-in server
        assertNotNull(StubServer.start().last("/api/v1/login/visitor"));
    }
}
