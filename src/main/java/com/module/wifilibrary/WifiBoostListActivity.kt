/*
 * Runs a timed network boost screen with six fixed items. Tapping the boost button hides it, marks
 * every item pending and starts the loading animation, along with a runnable that reschedules
 * itself and moves items to the boosted state one at a time. The animation's progress sets the
 * loading frame's height and, near the end, switches the screen to its success state. When the
 * animation ends, a reward video is shown and its result goes to gvPresenter. Each item's state
 * lives in its second field: 0 at first, 1 after startBoost, 2 once boosted.
 */
package com.module.wifilibrary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.module.library.utils.DensityUtil
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.wifilibrary.adapter.WifiBoostListAdapter
import com.module.wifilibrary.data.WifiBoostData
import kotlinx.android.synthetic.main.activity_wifi_boost_list.*
import java.util.Random

@Route(path = "/wifiLibrary/WifiBoostListActivity")
class WifiBoostListActivity : BasicActivity(), View.OnClickListener {
    private var adapter: WifiBoostListAdapter? = null
    /**
     * Built with an empty GVViewAdapter and this activity, and used only in playAd to report the
     * ad result.
     */
    private var gvPresenter: GVPresenter? = GVPresenter(object : GVViewAdapter() {}, this)
    /**
     * Frame heights in pixels, converted in initView from 115, 233 and 194 dp. The update listener
     * interpolates between them, so initView must set them before the animation can play.
     */
    private var collapsedHeight = 0
    private var expandedHeight = 0
    private var finalHeight = 0
    private var wifiListData = ArrayList<WifiBoostData>()
    private var random = Random()
    /**
     * Set only by the update listener and never cleared.
     */
    private var boostSuccessApplied = false

    private fun initView() {
        collapsedHeight = DensityUtil.dp2px(this, 115f)
        expandedHeight = DensityUtil.dp2px(this, 233f)
        finalHeight = DensityUtil.dp2px(this, 194f)

        // Sizes the spacer to the status bar height so the content starts below the status bar.
        topStatusHeightView.let {
            val params = it.layoutParams
            params.height = ScreenUtil.getStatusBarHeight()
            it.layoutParams = params
        }
        back.setOnClickListener(this)
        boost_btn.setOnClickListener(this)

        adapter = WifiBoostListAdapter()
        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Every item starts at 0, and the runnable boosts them in this list order.
        val wifiBoostPair1 = WifiBoostData("提高频宽，提升频率调制效率", R.drawable.ic_wifi_boost_1, 0)
        val wifiBoostPair2 = WifiBoostData("连接双频路由，优化进程", R.drawable.ic_wifi_boost_2, 0)
        val wifiBoostPair3 = WifiBoostData("有效降低干扰，提升远距离传输能力", R.drawable.ic_wifi_boost_3, 0)
        val wifiBoostPair4 = WifiBoostData("扩展无线网络链接范围", R.drawable.ic_wifi_boost_4, 0)
        val wifiBoostPair5 = WifiBoostData("提升设备2.4GHZ和5GHZ无线速率", R.drawable.ic_wifi_boost_5, 0)
        val wifiBoostPair6 = WifiBoostData("优化wifi网速质量和宽带分配", R.drawable.ic_wifi_boost_6, 0)
        wifiListData.add(wifiBoostPair1)
        wifiListData.add(wifiBoostPair2)
        wifiListData.add(wifiBoostPair3)
        wifiListData.add(wifiBoostPair4)
        wifiListData.add(wifiBoostPair5)
        wifiListData.add(wifiBoostPair6)

        adapter?.refresh(wifiListData)
        // These listeners are attached here and detached in onDestroy.
        wifi_boost_loading.addAnimatorUpdateListener(animatorUpdateListener)
        wifi_boost_loading.addAnimatorListener(animatorListener)

        StatReporter.getInstance().onEventWithParams("上网提速_首页_展示", "", StatParam("source", "省电"))
    }

    override fun onClick(v: View?) {
        when (v) {
            back -> {
                finish()
                StatReporter.getInstance().onEventWithParams("上网提速_首页_点击", "", StatParam("source", "省电")
                    , StatParam("status", "返回"))
            }
            boost_btn -> {
                StatReporter.getInstance().onEventWithParams("上网提速_首页_点击", "", StatParam("source", "省电")
                    , StatParam("status", "立即加速"))

                startBoost()
                StatReporter.getInstance().onEventWithParams("上网提速_正在加速_展示", "", StatParam("source", "省电"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_boost_list)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both listeners are removed before cancelAnimation, so no end callback raised by
        // cancelling can start playAd on a destroyed screen.
        MainHandler.cancel(boostItemRunnable)
        wifi_boost_loading.removeUpdateListener(animatorUpdateListener)
        wifi_boost_loading.removeAnimatorListener(animatorListener)
        wifi_boost_loading.cancelAnimation()
    }

    // Marks the next pending item as boosted and reschedules itself until the last item is reached
    private var boostItemRunnable = object : Runnable {
        override fun run() {
            // Each run boosts only the first item still at 1. The first run comes 500 ms after the
            // tap and later runs come 300 ms apart, so all six items are at 2 about 2000 ms after
            // the tap. If no item is at 1, as after setBoostSuccess, nothing is rescheduled and
            // the chain ends.
            wifiListData.forEachIndexed { index, wifiBoostPair ->
                if (wifiBoostPair.second == 1) {
                    wifiBoostPair.second = 2
                    adapter?.notifyItemChanged(index)
                    // Reaching the last item also ends the chain.
                    if (index != wifiListData.size - 1) {
                        MainHandler.cancel(this)
                        MainHandler.scheduleDelayed(300, this)
                    }
                    return
                }
            }
        }
    }

    // Grows the loading frame at the start, holds it, then shrinks it back before finishing
    private var animatorUpdateListener = ValueAnimator.AnimatorUpdateListener {
        val value = it.animatedValue as Float
        val layoutParams = wifi_boost_loading_layout?.layoutParams
        if (layoutParams != null) {
            // Below progress 0.09 the frame stays collapsed. Between 0.09 and 0.15 it grows
            // linearly, so at 0.12 it reaches 115 + 118 × 0.5 = 174 dp.
            if (value < 0.09) {
                layoutParams.height = collapsedHeight
            } else if (value in 0.09..0.15) {
                layoutParams.height =
                    (collapsedHeight + (expandedHeight - collapsedHeight) * (value - 0.09) / 0.06).toInt()
            } else if (value >= 0.94 && value < 0.99) {
                layoutParams.height =
                    (expandedHeight - (expandedHeight - finalHeight) * (value - 0.94) / 0.05).toInt()
            } else if (value >= 0.99) {
                // This branch is reached on every update frame at or past 0.99, but the success
                // state is applied only once.
                if (!boostSuccessApplied) {
                    boostSuccessApplied = true
                    setBoostSuccess()
                }
            } else {
                // From just above 0.15 up to 0.94, the frame holds at expanded height.
                layoutParams.height = expandedHeight
            }
            // The layout params were changed in place, so a new layout pass is needed before the
            // height shows.
            wifi_boost_loading_layout.requestLayout()
        }
    }

    private var animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            // The ad plays only once the animation has finished, after the success state was
            // applied near progress 0.99.
            playAd()
        }
    }

    private fun playAd() {
        val vid = AdIdManager.getAdId(ShellPosition.NETWORKSPEED, AdKey.TANKUANGFANBEI)
        RewardVideoHelper().showRewardVideoAd(this, vid) { success ->
            LogUtil.d("TAG", "播放广告完成 $success")
            // The callback's success flag is passed on as 1 for true and 0 for false.
            gvPresenter?.onAdState("null", if (success) 1 else 0, "rvideo")
        }
    }

    private fun setBoostSuccess() {
        // Every item is forced to 2, so the list shows complete even if the runnable has not
        // reached the end. This also leaves the runnable nothing to pick up.
        wifiListData.forEach {
            it.second = 2
        }
        adapter?.refresh(wifiListData)
        // nextInt(20) gives 0 to 19, so the shown gain is 10 to 29 percent.
        wifi_boost_tip.text = "网络已提速，网速提升${random.nextInt(20) + 10}%"
        wifi_boost_tip_front.text = "加速完成"
        wifi_boost_loading_layout.setBackgroundResource(R.drawable.ic_wifi_boost_success_bg)
        wifi_boost_tip_front.visibility = View.VISIBLE
        boost_btn.visibility = View.GONE
        wifi_ship_tip.visibility = View.VISIBLE

        val layoutParams = wifi_boost_loading_layout?.layoutParams
        if (layoutParams != null) {
            // Width and height both take finalHeight, which makes the success frame a 194 dp
            // square.
            layoutParams.width = finalHeight
            layoutParams.height = finalHeight
            wifi_boost_loading_layout.requestLayout()
        }

        val spannableString = SpannableString("100%")
        // The span runs from index 3 to the end of "100%", so only the "%" is set to 13 dp.
        spannableString.setSpan(AbsoluteSizeSpan(13, true), 3, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        wifi_ship_tip.text = spannableString

        StatReporter.getInstance().onEventWithParams("上网提速_完成_展示", "", StatParam("source", "省电"))
    }

    private fun startBoost() {
        boost_btn.visibility = View.GONE
        // The items must be at 1 before the runnable is scheduled, or its first run finds nothing
        // and stops.
        wifiListData.forEach {
            it.second = 1
        }
        wifi_boost_tip_front.setVisible(true)
        wifi_boost_loading.setVisible(true)
        wifi_boost_loading.playAnimation()
        // Clears the ship image and hides it while the boost runs.
        wifi_ship.setImageResource(0)
        wifi_ship.visibility = View.GONE
        MainHandler.scheduleDelayed(500, boostItemRunnable)
    }
}
