/*
 * Sets the shadow connectivity manager's active network to mobile, none or Wi-Fi, and broadcasts
 * the change each time. It then checks that the Wi-Fi tab's icon and hint follow, and that pending
 * coins are paid after the video, or refused with a toast while offline.
 */
package com.module.wifilibrary;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalnora.Ads;
import com.elrivel.MainActivity;
import com.module.ToolScreens;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WifiFragmentTest {
    /**
     * One application instance serves both the connectivity service and the broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null clears the active network to mean offline; otherwise a connected network of the
        // given type is reported.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast lets registered receivers react; the settle that follows gives them time
        // to update the views.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.settle(1500);
    }

    @Test
    public void theTabFollowsWifiMobileDataAndOfflineAndPaysTheCoinsAfterTheVideo() {
        Ads.ready();
        MainActivity main = ToolScreens.powerHome();
        View tab = ToolScreens.fragment(main, WifiFragment.class).requireView();
        LottieAnimationView icon = tab.findViewById(R.id.wifi_icon);
        TextView hint = tab.findViewById(R.id.tvWifiHint2);

        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("data_connection", icon.getImageAssetsFolder());
        network(null);
        assertEquals("等待连接", hint.getText().toString());
        // Offline clears the animation's drawable instead of showing a connection animation.
        assertNull(icon.getDrawable());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi_connection", icon.getImageAssetsFolder());
        assertEquals("成功连接", hint.getText().toString());

        // Three seconds on Wi-Fi turn the state button into the claim prompt.
        Ui.settle(3000);
        TextView button = tab.findViewById(R.id.btnWifiState);
        assertEquals("点击领取收益", button.getText().toString());
        // Gold is read before claiming, so the check below needs only an increase, not an exact
        // amount.
        int gold = Store.INSTANCE.gold;
        button.performClick();
        Ui.settle(500);
        // Closing the reward video is what triggers the payout.
        assertTrue(Ui.tap(main, "btn_close"));
        Ui.settle(1000);
        assertTrue(Store.INSTANCE.gold > gold);
    }

    /** Pending coins claimed with no network say so and leave the claim button on for another try. */
    @Test
    public void pendingCoinsClaimedOfflineLeaveTheButtonOn() {
        Ads.ready();
        MainActivity main = ToolScreens.powerHome();
        TextView button = ToolScreens.fragment(main, WifiFragment.class).requireView().findViewById(R.id.btnWifiState);
        // Three seconds on Wi-Fi earn pending coins before the network drops.
        network(ConnectivityManager.TYPE_WIFI);
        Ui.settle(3000);
        network(null);
        assertEquals("点击领取收益", button.getText().toString());
        button.performClick();
        Ui.settle(500);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // The failed claim leaves the button enabled so it can be tried again.
        assertTrue(button.isEnabled());
    }
}
