/*
 * Shows an upgrade dialog for the update reported by the Bugly Beta SDK and drives a single
 * progress button from the SDK's download task. initView reads the upgrade info and maps it to a
 * forced (1) or optional (0) type. It then syncs the button, registers a download listener and, on
 * Wi-Fi, schedules an automatic start after three seconds. Every path that learns a task state
 * goes through updateBtn. Optional upgrades close on the first close tap, while forced ones need a
 * second tap within three seconds, and onDestroy clears the listener and the pending delayed
 * message.
 */
package com.lanvelia.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import com.lanvelia.R
import com.lanvelia.ad.AdManager2
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.AppUtil
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.DeviceUtil
import com.lanvelia.view.UpgradeProgressBar
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.download.DownloadTask
import kotlinx.android.synthetic.main.activity_upgrade.*

class UpgradeActivity : BasicActivity(), View.OnClickListener {

    // Reported as the status stat parameter: 1 when Wi-Fi was connected during setup, otherwise 0.
    private var wifiStatus = 0

    // Set once in initView; updateBtn dereferences it, so it must be assigned before any task
    // update reaches the button.
    private var upgradeInfo: UpgradeInfo? = null

    // Time in ms of the last unconfirmed close tap on a forced upgrade; 0 means no tap is pending.
    private var firstClick: Long = 0

    // 1 for the upgrade the log calls forced, 0 otherwise; it is sent with every stat event and
    // chooses how the close button behaves.
    private var upgradeType = 1

    // WIFI下延时自动开始下载
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Runs once, three seconds after setup on Wi-Fi, and starts the download unless the task
        // already has status 1, the status the click code treats as finished; onDestroy removes
        // pending messages so this never fires after the activity is gone.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            val strategyTask = Beta.getStrategyTask()
            if (strategyTask != null && strategyTask.status != 1) {
                updateBtn(Beta.startDownload())
            }
        }
    }

    override fun getCustomTheme(): Int {
        return R.style.TranslucentTheme
    }

    private fun initView() {
        upgradeInfo = Beta.getUpgradeInfo()
        // Without pending upgrade info there is nothing to show, so the activity closes before any
        // view or listener is set up.
        if (upgradeInfo == null) {
            finish()
            return
        }
        tv_upgrade_title.text = upgradeInfo!!.title
        tv_upgrade_content.text = upgradeInfo!!.newFeature
        // Only the SDK type 2 maps to forced; any other value, for example 1, becomes the optional
        // type 0.
        if (2 == upgradeInfo!!.upgradeType) {
            upgradeType = 1
        } else {
            upgradeType = 0
        }

        progress_upgrade_click.setOnClickListener(this)
        view_upgrade_close.setOnClickListener(this)

        // The bar starts full, and a known task below immediately replaces this with its own
        // state.
        progress_upgrade_click.setProgress(100)

        val strategyTask = Beta.getStrategyTask()

        if (strategyTask != null) {
            updateBtn(strategyTask)
        }

        // 注册下载回调  
        Beta.registerDownloadListener(object : DownloadListener {
            // Receive, completion and failure all re-render the button from the task, so updateBtn
            // is the one place that maps a status to UI.
            override fun onReceive(task: DownloadTask) {
                updateBtn(task)
            }

            override fun onCompleted(task: DownloadTask) {
                updateBtn(task)
            }

            override fun onFailed(task: DownloadTask, code: Int, extMsg: String) {
                updateBtn(task)
            }
        })
        if (this.upgradeType == 1) {
            LogUtil.d(logTag, "强制升级,upgradeType = " + upgradeInfo!!.upgradeType)
        } else {
            LogUtil.d(logTag, "推荐升级,upgradeType = " + upgradeInfo!!.upgradeType)
        }

        // On Wi-Fi a single delayed message triggers the automatic download; without Wi-Fi the
        // user must tap the button.
        if (DeviceUtil.isWifiConnected(this)) {
            LogUtil.d(logTag, "WIFI状态下，自动下载")
            handler.sendEmptyMessageDelayed(0, 3 * 1000)
            this.wifiStatus = 1
        } else {
            this.wifiStatus = 0
        }

        StatReporter.getInstance().onEventWithParams("版本升级弹窗_展示", "", StatParam("type", upgradeType), StatParam("status", wifiStatus))
    }

    override fun onClick(view: View?) {
        if (view == progress_upgrade_click) {

            // startDownload also hands back a task with status 1, so the stat and toast below skip
            // that status.
            val task = Beta.startDownload()
            updateBtn(task)

            if (task.status != 1) {  // 下载完毕不统计
                StatReporter.getInstance().onEventWithParams("版本升级弹窗_点击升级", "", StatParam("type", upgradeType), StatParam("status", wifiStatus))
            }

            // Optional upgrades close the dialog and leave the download running, while forced ones
            // keep it open so the button can show progress.
            if (upgradeType != 1) {
                // 开始下载，弹窗消失
                if (task.status != 1) {  // 下载完毕不提示
                    ToastUtil.show(this, "应用正在后台下载...")
                }
                finish()
            }
        } else if (view == view_upgrade_close) {
            // The background toast appears only for status 2, the status updateBtn renders as in
            // progress.
            if (upgradeType != 1) {
                val task = Beta.getStrategyTask()
                if (task != null && task.status == 2) {
                    ToastUtil.show(this, "应用正在后台下载...")
                }
                StatReporter.getInstance().onEventWithParams("版本升级弹窗_点击关闭", "", StatParam("type", upgradeType), StatParam("status", wifiStatus))
                finish()
            } else {
                // A forced upgrade needs two taps within 3000 ms: a tap at 10000 ms and another at
                // 12500 ms (2500 ms apart) call finishAll, but a second tap at 14000 ms only
                // repeats the hint and restarts the window.
                if (firstClick != 0L && System.currentTimeMillis() - firstClick <= 3000) {
                    firstClick = 0
                    StatReporter.getInstance().onEventWithParams("版本升级弹窗_点击关闭", "", StatParam("type", upgradeType), StatParam("status", wifiStatus))
                    AdManager2.getAdManager().finishAll()
                } else {
                    ToastUtil.show(this, "再按一次退出" + AppUtil.getAppName(view!!.context, view.context.packageName))
                    firstClick = System.currentTimeMillis()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)
        initView()
    }


    // Sets the button state from the task status and picks progress and the enabled flag per
    // status; status 2 disables the button mid-download, and 3 re-enables it but keeps the last
    // progress value.
    fun updateBtn(task: DownloadTask) {
        progress_upgrade_click.setState(task.status)
        when (task.status) {
            1 -> {
                progress_upgrade_click.setProgress(100)
                progress_upgrade_click.isEnabled = true
            }
            2 -> {
                progress_upgrade_click.isEnabled = false
                // The percentage is computed in Long before narrowing: 5,000,000 saved of
                // 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
                val progress = (task.savedLength * 100 / upgradeInfo!!.fileSize).toInt()
                progress_upgrade_click.setProgress(progress)
            }
            3 -> {
                progress_upgrade_click.isEnabled = true
            }
            0, 4, 5 -> {
                progress_upgrade_click.setProgress(100)
                progress_upgrade_click.isEnabled = true
            }
        }
    }

    // 实现按下 Back 键不退出 Activity  
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Because Back is consumed, the dialog can be left only through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is unregistered and the delayed auto-download is cancelled so neither can
        // touch the views after destruction.
        Beta.unregisterDownloadListener()
        handler.removeCallbacksAndMessages(null)
    }

}
