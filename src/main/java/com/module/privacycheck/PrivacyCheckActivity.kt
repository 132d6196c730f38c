/*
 * Runs a timed, row-by-row privacy check list, then shows a score, reports a stat event and shows
 * an interstitial ad. initView fills mWifiListData with five rows at count 0 and schedules
 * checkSafeRunnable. Each main-handler tick marks one row done. The tick on the last row calls
 * setCheckSuccess, which scores the rows, reveals the result panel and requests the ad. onDestroy
 * cancels the pending tick, and both the back key and the back icon leave through exitActivity.
 */
package com.module.privacycheck

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.MainHandler
import com.module.library.arounter.ARouterHelper
import com.module.privacycheck.adapter.PrivacyCheckAdapter
import com.module.privacycheck.data.TitleCountItem

@Route(path = "/privacyCheckLibrary/PrivacyCheckActivity")
class PrivacyCheckActivity : BasicActivity(), View.OnClickListener {

    /**
     * When true, leaving also opens the main screen. Nothing here sets it, so exitActivity only
     * finishes.
     */
    private var isSide = false
    private var mWifiListData = ArrayList<TitleCountItem>()
    private var mWifiCheckAdapter: PrivacyCheckAdapter? = null

    /**
     * Each run finds the first row whose count is 0, sets it to 1 and refreshes only that row.
     * Rows finish about 500, 800, 1100, 1400 and 1700 ms after initView. If no row has count 0,
     * the loop does nothing and the chain stops.
     */
    private var checkSafeRunnable: Runnable = object : Runnable {

        override fun run() {
            for (i in mWifiListData.indices) {
                val wifiBean: TitleCountItem = mWifiListData[i]
                if (wifiBean.count != 0) {
                    continue
                }
                wifiBean.count = 1
                mWifiCheckAdapter?.notifyItemChanged(i)
                // The last index ends the chain by calling setCheckSuccess instead of scheduling
                // another tick.
                if (i == mWifiListData.size - 1) {
                    setCheckSuccess()
                } else {
                    // Cancelling before rescheduling keeps at most one pending tick, so rows never
                    // advance twice per interval.
                    MainHandler.cancel(this)
                    // 继续检测下一个目标
                    MainHandler.scheduleDelayed(300, this)
                }
                // The break means each tick advances at most one row.
                break
            }

        }
    }

    private fun exitActivity() {
        if (isSide) {
            ARouterHelper.navigate("/main/main/MainActivity")
            finish()
        } else {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // findViewById returns the same view object each time, so this equality matches only
            // the back icon.
            findViewById<ImageView>(R.id.back) -> {
                exitActivity()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_check)
        initView()
    }


    override fun onDestroy() {
        super.onDestroy()
        MainHandler.cancel(checkSafeRunnable)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so it goes only through exitActivity.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity()
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    private fun initView() {

        // The spacer takes the status bar height so the content starts below it.
        val topStatusLayoutParams = findViewById<View>(R.id.topStatusHeightView).layoutParams
        topStatusLayoutParams.height = ScreenUtil.getStatusBarHeight()
        findViewById<View>(R.id.topStatusHeightView).layoutParams = topStatusLayoutParams

        findViewById<ImageView>(R.id.back).setOnClickListener(this)


        mWifiCheckAdapter = PrivacyCheckAdapter()

        findViewById<RecyclerView>(R.id.recycler_view).adapter = mWifiCheckAdapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)



        // Count 0 marks a row as pending. The runnable sets it to 1, and setCheckSuccess deducts
        // only for count 2.
        mWifiListData.add(TitleCountItem("隐私痕迹泄漏风险", "手机使用记录是否存在泄露风险", 0))
        mWifiListData.add(TitleCountItem("财产安全风险", "支付环境和账号是否存在风险", 0))
        mWifiListData.add(TitleCountItem("秘密信息泄露风险", "个人秘密照片文档是否存在风险", 0))
        mWifiListData.add(TitleCountItem("被入侵偷窥风险", "手机是否存在被偷窥和破解的风险", 0))
        mWifiListData.add(TitleCountItem("被监控风险", "是否被安装监控类软件", 0))

        mWifiCheckAdapter?.let { it.setData(mWifiListData) }
        // The first tick comes 500 ms later, and the list must already be filled when it runs.
        MainHandler.scheduleDelayed(500, checkSafeRunnable)

        StatReporter.getInstance().onEventWithParams(
                "隐私风险监测_首页_展示", "", StatParam("source", "省电")
        )
    }

    /**
     * 检测完成
     */
    private fun setCheckSuccess() {

        findViewById<LottieAnimationView>(R.id.privacy_check_loading).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.privacy_check_loading).cancelAnimation()

        // Each row with count 2 costs 10 points. With five rows, three flagged gives 70 (safe
        // text) and four gives 60, which fails the greater-than-60 test and turns the banner red.
        // The shown runnable only ever sets 1.
        var score = 100
        for (data in mWifiListData) {

            if (data.count == 2) {
                score -= 10
            }
        }
        if (score > 60) {
            findViewById<TextView>(R.id.privacy_check_safe_tip).text = "已全面检测，隐私安全保障中..."
        } else {
            findViewById<TextView>(R.id.privacy_check_safe_tip).text = "存在风险"
            findViewById<LinearLayout>(R.id.privacy_check_safe_layout).setBackgroundColor(Color.parseColor("#FF4D4F"))
        }

        findViewById<LinearLayout>(R.id.privacy_check_safe_result).visibility = View.VISIBLE
        findViewById<TextView>(R.id.privacy_check_safe_score).text = "$score"

        showInterstitialAd()


        StatReporter.getInstance().onEventWithParams(
                "隐私风险检测_完成_展示", "", StatParam("source", "省电")
        )

    }

    /**
     * 展示插屏广告
     */
    private fun showInterstitialAd() {
        // This runs from a delayed handler tick, so the activity may already be closing. The guard
        // then skips the ad.
        if (isFinishing || isDestroyed) {
            return
        }
        val adPlacementId = AdIdManager.getAdId(ShellPosition.PRIVACY, null, ShellAdListener.instance)
        AdManager.showAd(this, adPlacementId, PrivacyCheckAdListener())

    }

}
