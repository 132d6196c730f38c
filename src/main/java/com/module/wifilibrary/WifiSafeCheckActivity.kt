/*
 * Builds the check rows once in onCreate, each paired with its final state in results at the same
 * index, and hands the rows to the adapter. A runnable on the main handler turns the first row
 * still at state 1 into its result every 300 ms, and writes the summary after the last row. States
 * are indices into the adapter's label array: 2 is safe, 3 risky, 4 connected, 5 not connected, 6
 * login needed and 7 unverified.
 */
package com.module.wifilibrary

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.utils.MainHandler
import com.module.library.utils.NetworkUtils
import com.module.wifilibrary.adapter.WifiBoostListAdapter
import com.module.wifilibrary.data.WifiBoostData

/**
 * 网络安全检测：逐项检测当前网络（按手机报告的连接、加密、代理、验证状态），全部完成后给出结果。
 */
@Route(path = "/wifiLibrary/WifiSafeCheckActivity")
class WifiSafeCheckActivity : BasicActivity() {

    private val adapter = WifiBoostListAdapter(arrayOf("待检测", "检测中", "安全", "有风险", "已连接", "未连接", "需登录认证", "未验证"))
    /** The rows that can be computed from what the phone reports on the current network, and the state each ends in. */
    private val checks = arrayListOf<WifiBoostData>()
    /**
     * Parallel to checks and never holds 1, so each run moves exactly one row forward.
     */
    private val results = arrayListOf<Int>()

    // Shows the next pending row's result, every 300 ms, then the summary.
    private val checkRunnable = object : Runnable {
        override fun run() {
            val index = checks.indexOfFirst { it.second == 1 }
            if (index < 0) return
            checks[index].second = results[index]
            adapter.notifyItemChanged(index)
            if (index < checks.size - 1) {
                MainHandler.scheduleDelayed(300, this)
            } else {
                // States 3, 6 and 7 count as risks, so rows ending 4, 2, 2, 7 give one risk.
                val risks = results.count { it == 3 || it >= 6 }
                findViewById<TextView>(R.id.wifi_safe_result).text = when {
                    // Offline the only row is 5, so the not-connected text wins over the risk
                    // count.
                    results[0] == 5 -> "当前未连接网络"
                    risks > 0 -> "发现${risks}项风险，请谨慎使用"
                    else -> "网络安全，可放心使用"
                }
            }
        }
    }

    private fun row(title: String, icon: Int, result: Int) {
        // Every row starts at state 1 so the runnable can find it.
        checks.add(WifiBoostData(title, icon, 1))
        results.add(result)
    }

    /** Offline only the connection row; online each row the network's report allows. */
    private fun check() {
        val online = NetworkUtils.isNetworkAvailable(this)
        row("网络连接检测", R.drawable.ic_wifi_boost_1, if (online) 4 else 5)
        // Offline, or below Android M, only the connection row is listed.
        if (!online || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network the list stops after the connection row.
        val network = cm.activeNetwork ?: return
        val caps = cm.getNetworkCapabilities(network)
        if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            // The encryption row exists only on Wi-Fi, and only when a matching scan result was
            // found.
            wifiEncrypted()?.let { row("网络加密检测", R.drawable.ic_wifi_boost_3, if (it) 2 else 3) }
        }
        cm.getLinkProperties(network)?.let { row("网络代理检测", R.drawable.ic_wifi_boost_4, if (it.httpProxy == null) 2 else 3) }
        caps?.let {
            row("网络验证检测", R.drawable.ic_wifi_boost_2, when {
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> 2
                // A network that is not validated but sits behind a captive portal gives 6;
                // neither capability gives 7.
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) -> 6
                else -> 7
            })
        }
    }

    /** Whether the connected Wi-Fi is encrypted (WPA, WPA2/3, 802.1X), from its scan result; null without one. */
    private fun wifiEncrypted(): Boolean? {
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val bssid = wifi.connectionInfo?.bssid ?: return null
        val capabilities = wifi.scanResults?.firstOrNull { it.BSSID == bssid }?.capabilities ?: return null
        // Capabilities such as [WPA2-PSK-CCMP][ESS] match WPA; a string with none of the four
        // tokens gives false.
        return listOf("WPA", "RSN", "SAE", "EAP").any { capabilities.contains(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_safe_check)
        findViewById<View>(R.id.topStatusHeightView).layoutParams.height = ScreenUtil.getStatusBarHeight()
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // check must fill checks before refresh and the first run. The adapter keeps this same
        // list, so state changes to its rows show after notifyItemChanged.
        check()
        adapter.refresh(checks)
        MainHandler.scheduleDelayed(500, checkRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending run so it cannot touch the views after destroy.
        MainHandler.cancel(checkRunnable)
    }
}
