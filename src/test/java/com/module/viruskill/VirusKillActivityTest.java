/*
 * Fills the Robolectric package manager with apps whose installer and flags are set by hand. It
 * runs the virus scan screen to its end and compares each row and the final tip as one joined
 * string. Removing the risky app and scanning again shows the no-risk result.
 */
package com.module.viruskill;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnora.Ads;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.R;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class VirusKillActivityTest {
    /** The scan run to its end: each row's text, and the result. */
    private static String scan() {
        // The screen is opened by its route, and three seconds of settled time let the scan finish
        // before the rows are read.
        Activity a = ToolScreens.open("/viruskill/VirusKillActivity", VirusKillActivity.class);
        Ui.settle(3000);
        ViewGroup list = a.findViewById(R.id.virus_kill_list);
        StringBuilder rows = new StringBuilder();
        // Row texts are joined with '|' and the tip text is appended last, so one string equality
        // checks the order, the verdicts and the summary.
        for (int i = 0; i < list.getChildCount(); i++) rows.append(((TextView) list.getChildAt(i)).getText()).append('|');
        assertNotNull(Ui.find(a, "virus_kill_over"));
        assertNotNull(Ui.find(a, "Ad"));
        return rows + ToolScreens.text(a, "virus_kill_tip");
    }

    /**
     * Registers a package with the given label and flags, then sets its installer; a null
     * installer leaves the app with no recorded source.
     */
    private static void install(PackageManager pm, String pkg, String label, String installer, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(info);
        pm.setInstallerPackageName(pkg, installer);
    }

    @Test
    public void eachAppIsJudgedByWhatThePhoneReportsThenTheRisksAreCounted() {
        Ads.ready();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The app itself gets a store installer, so its own first row reads as safe.
        pm.setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        install(pm, "com.a.one", "甲", "com.android.vending", 0);
        // No installer plus the debuggable flag gives a row listing both the unknown source and
        // the debuggable risk.
        install(pm, "com.b.two", "乙", null, ApplicationInfo.FLAG_DEBUGGABLE);
        // The system-flagged app appears in no row of the expected string.
        install(pm, "com.c.sys", "丙", null, ApplicationInfo.FLAG_SYSTEM);
        assertEquals("走路赚  安全|甲  安全|乙  未知来源、可调试|发现1个风险应用", scan());

        // With the risky app gone, the same scan finds no risk.
        shadowOf(pm).deletePackage("com.b.two");
        assertEquals("走路赚  安全|甲  安全|未发现风险，手机安全", scan());
    }
}
