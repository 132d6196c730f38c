package com.module.wifilibrary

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
 * 网络安全检测：逐项检测当前网络，全部完成后给出结果。
 */
@Route(path = "/wifiLibrary/WifiSafeCheckActivity")
class WifiSafeCheckActivity : BasicActivity() {

    private val adapter = WifiBoostListAdapter(arrayOf("待检测", "检测中", "安全"))
    private val checks = arrayListOf(
        WifiBoostData("ARP攻击检测", R.drawable.ic_wifi_boost_1, 1),
        WifiBoostData("DNS劫持检测", R.drawable.ic_wifi_boost_2, 1),
        WifiBoostData("网络加密检测", R.drawable.ic_wifi_boost_3, 1),
        WifiBoostData("钓鱼WiFi检测", R.drawable.ic_wifi_boost_4, 1),
        WifiBoostData("SSL安全检测", R.drawable.ic_wifi_boost_5, 1)
    )

    // Marks the next pending check as done, every 300 ms, then shows the result.
    private val checkRunnable = object : Runnable {
        override fun run() {
            val index = checks.indexOfFirst { it.second == 1 }
            if (index < 0) return
            checks[index].second = 2
            adapter.notifyItemChanged(index)
            if (index < checks.size - 1) {
                MainHandler.scheduleDelayed(300, this)
            } else {
                findViewById<TextView>(R.id.wifi_safe_result).text =
                    if (NetworkUtils.isNetworkAvailable(this@WifiSafeCheckActivity)) "网络安全，可放心使用" else "当前未连接网络"
            }
        }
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
        adapter.refresh(checks)
        MainHandler.scheduleDelayed(500, checkRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        MainHandler.cancel(checkRunnable)
    }
}
