/*
 * Drives an upgrade offered by the server through the Beta SDK: offered(1) plays an optional
 * upgrade and offered(2) a forced one. offered sets the upgrade type on the stub and asks Beta to
 * check. It then builds UpgradeActivity from the intent the check started and requires the feature
 * notes to be on screen. The tests follow the progress button into the background download and the
 * installer, and check the back key and the close button of a forced upgrade.
 */
package com.lanvelia.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanvelia.R;
import com.tencent.bugly.beta.Beta;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An upgrade the server offers: its notes, the package downloaded in the background, then the installer. */
@RunWith(AppRunner.class)
public class UpgradeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity offered(int type) {
        Ui.settle(500);
        // No screen may be pending before the check, so the next started activity read after it is
        // the one the upgrade opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        Store.INSTANCE.upgradeType = type;
        Beta.checkUpgrade();
        Ui.settle(500);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(UpgradeActivity.class, open).setup().get();
        assertNotNull(Ui.find(screen, Beta.getUpgradeInfo().newFeature));
        return screen;
    }

    @Test
    public void anOptionalUpgradeDownloadsInTheBackgroundThenOpensTheInstaller() {
        Activity screen = offered(1);
        // On an optional upgrade the progress button shows a toast and closes the screen, while
        // the download goes on without it.
        assertTrue(Ui.tap(screen, "progress_upgrade_click"));
        assertEquals("应用正在后台下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Ui.settle(1000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file, and its length equal to fileSize
        // shows the whole package was written.
        assertEquals(Beta.getUpgradeInfo().fileSize, new File(install.getData().getPath()).length());
    }

    @Test
    public void aForcedUpgradeKeepsTheBackKeyAndStaysUntilTheSecondCloseEndsTheApp() {
        Activity screen = offered(2);
        // On a forced upgrade the back key is swallowed, and the progress button starts the
        // download without closing the screen.
        Ui.back(Ui.window(screen));
        assertFalse(screen.isFinishing());
        assertTrue(Ui.tap(screen, "progress_upgrade_click"));
        assertFalse(screen.isFinishing());
        Ui.settle(1000);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // The first close only shows a press-again hint; the second finishes the screen.
        assertTrue(Ui.tap(screen, "view_upgrade_close"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(screen.isFinishing());
        assertTrue(Ui.tap(screen, "view_upgrade_close"));
        assertTrue(screen.isFinishing());
    }
}
