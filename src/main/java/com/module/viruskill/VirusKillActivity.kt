/*
 * Lists the installed non-system apps once in onCreate. A runnable on the main handler then
 * handles one app per run: it works out the app's risks, counts the app if it has any, writes a
 * row and schedules itself again. When every app has been handled, the runnable stops rescheduling
 * and shows the result text along with two ad requests. onDestroy removes any pending run.
 */
package com.module.viruskill

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.module.powersaving.SimpleAdObject
import com.wealth.battery.R

/**
 * 病毒查杀：逐个检查手机报告的已安装应用（系统应用除外），不经任何安装来源安装的、可调试的算作风险，全部完成后给出结果。
 */
@Route(path = "/viruskill/VirusKillActivity")
class VirusKillActivity : BasicActivity() {

    private lateinit var apps: List<ApplicationInfo>
    private var scanned = 0
    /**
     * Counts apps, not risks: an app that is both unknown-source and debuggable adds one.
     */
    private var risky = 0

    // Adds the next app's row with its verdict every 300 ms, then the result.
    private val scanRunnable = object : Runnable {
        override fun run() {
            // With three apps, rows appear at 500, 800 and 1100 ms and the result at 1400 ms; an
            // empty list goes straight to the result.
            if (scanned == apps.size) return showResult()
            val info = apps[scanned++]
            // A null installer package name is taken as unknown source.
            val risks = listOfNotNull(
                if (packageManager.getInstallerPackageName(info.packageName) == null) "未知来源" else null,
                if (info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "可调试" else null
            )
            if (risks.isNotEmpty()) risky++
            val label = info.loadLabel(packageManager)
            findViewById<TextView>(R.id.virus_kill_tip).text = "正在查杀：$label"
            findViewById<LinearLayout>(R.id.virus_kill_list).addView(TextView(this@VirusKillActivity).apply {
                text = "$label  ${if (risks.isEmpty()) "安全" else risks.joinToString("、")}"
                setPadding(48, 24, 48, 24)
            })
            MainHandler.scheduleDelayed(300, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virus_kill)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        apps = packageManager.getInstalledApplications(0).filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
        // apps is assigned first because the runnable reads it.
        MainHandler.scheduleDelayed(500, scanRunnable)
    }

    private fun showResult() {
        findViewById<View>(R.id.virus_kill_over).setVisible(true)
        findViewById<TextView>(R.id.virus_kill_tip).text = if (risky > 0) "发现${risky}个风险应用" else "未发现风险，手机安全"
        // Fills the native ad container with the result layout, then requests a second ad of the
        // same position with the shared listener.
        AdManager.showAd(
            this, AdIdManager.getAdId(ShellPosition.VIRUS, AdKey.TANKUANGHOU),
            SimpleAdObject.NativeAdContainerListener(findViewById(R.id.virus_kill_ad_container)),
            AdManager.createNativeRequest(R.layout.ad_idiom_native_answer_result, null, null, false)
        )
        AdManager.showAd(this, AdIdManager.getAdId(ShellPosition.VIRUS, AdKey.TANKUANGQIAN, ShellAdListener.instance), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        MainHandler.cancel(scanRunnable)
    }
}
