/*
 * Sets up the shadow connectivity and Wi-Fi managers, runs the Wi-Fi safety check screen to its
 * end, and compares the rows and summary as one joined string. An open network validated by the
 * system gives one encryption risk, and going offline leaves only the connection row.
 */
package com.module.wifilibrary;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WifiSafeCheckActivityTest {
    /** The check run to its end: each row's title and result, and the summary. */
    private static String check() {
        // The check is opened by route and given three seconds to finish before its rows are read.
        Activity a = ToolScreens.open("/wifiLibrary/WifiSafeCheckActivity", WifiSafeCheckActivity.class);
        Ui.settle(3000);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row adds its title, a space, its state and '|'; the summary is appended last.
            rows.append(((TextView) row.findViewById(R.id.wifi_boost_item_title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.wifi_boost_item_state)).getText()).append('|');
        }
        return rows + ToolScreens.text(a, "wifi_safe_result");
    }

    @Test
    public void theRowsFollowWhatThePhoneReportsOnTheNetworkAndOfflineNoneSaysSafe() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // an open Wi-Fi that the system validated
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi transport plus the validated capability on the active network makes the validation
        // row read safe.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection and the scan result share one BSSID, so the check can find the connected
        // network among the scan results.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult open = new ScanResult();
        open.BSSID = "02:00:00:00:00:01";
        // Capabilities of only "[ESS]" list no encryption scheme, so the encryption row reports a
        // risk.
        open.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(open));
        assertEquals("网络连接检测 已连接|网络加密检测 有风险|网络验证检测 安全|发现1项风险，请谨慎使用", check());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, only the connection row and the offline summary appear.
        assertEquals("网络连接检测 未连接|当前未连接网络", check());
    }
}
