/*
 * Shows the user-installed apps in a list, lets the user clear them with a staged animation, then
 * hands off to BoostResultActivity. initView either builds the list or redirects to the result
 * page at once if a clean finished less than two minutes ago, judged by the lastCleanTime shared
 * across instances. A clear-button tap removes the rows, and after 500 ms hides the page's
 * children and plays the clean animation. When that animation ends, the clean time is recorded and
 * the result screen opens. isAnimationPlaying blocks back navigation and repeat starts while the
 * animation runs.
 */
package com.module.boost

import android.animation.Animator
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.module.library.arounter.ARouterHelper

import kotlinx.android.synthetic.main.activity_boost_list.*

import java.util.Collections

@Route(path = "/boost/BoostActivity")
class BoostListActivity : BasicActivity(), View.OnClickListener {
    /**
     * Stays null on the recent-clean shortcut path, so the clear button only reports a stat event
     * there.
     */
    private var appListAdapter: AppListAdapter? = null
    /**
     * Read before the clear empties the list, then sent to the result screen as app_count.
     */
    private var appCount = 0
    //是否是从侧边栏跳转过来的
    private var  isSide=false

    /**
     * 清理动画是否在播放
     */
    private var isAnimationPlaying = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boost_list)
        initView()
    }


    /**
     * Applies to every finish path here, including the hand-off to the result screen, so no exit
     * transition plays.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackClick() {
        if (!isAnimationPlaying) {
            if(isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
            }
            super.onBackClick()
        }
    }


    companion object {
        /**
         * Process-wide, with 0 meaning no clean has completed yet. It is written only when the
         * clean animation ends.
         */
        private var lastCleanTime: Long = 0
    }

    /**
     * Reads all installed packages rather than querying processes, and keeps those whose flags
     * mark them as neither system, updated system, nor stopped.
     */
    private fun getRunningApp(): ArrayList<PackageInfo> {
        val packageInfoList = this.packageManager.getInstalledPackages(0)
        val retList = ArrayList<PackageInfo>()
        for (i in 0 until packageInfoList.size) {
            val pak = packageInfoList[i]
            //判断是否为非系统预装的应用程序
            if (pak.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0 && (pak.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == 0) && (pak.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED == 0)) {
                var appInfo: PackageInfo? = null
                if (pak != null) {
                    // Drops any package whose name contains this app's package name, not only an
                    // exact match.
                    if (!pak.packageName.contains(this.packageName)) {
                        appInfo = pak
                    }
                }

                if (appInfo != null) {
                    retList.add(pak)
                }
            }
        }
        // The list order differs on every open.
        Collections.shuffle(retList)

        return retList
    }

    override fun onClick(v: View?) {
        if (v == back) {
            if (isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
                finish()
            }else{
                finish()
            }
            StatReporter.getInstance()
                .onEventWithParams("手机加速_首页_点击", "", StatParam("source", "省电") ,StatParam("status", "返回"))

        } else if (v == clear_btn) {
            if (appListAdapter != null) {
                // The removal range uses the list size read before the clear, so every row is
                // covered.
                appListAdapter!!.notifyItemRangeRemoved(0, appListAdapter!!.getAppList().size)
                appListAdapter!!.getAppList().clear()
                MainHandler.scheduleDelayed(500) {
                    // Guards against a second tap re-running the sequence and against touching
                    // views after the activity has ended during the delay.
                    if (isAnimationPlaying || isFinishing || isDestroyed) return@scheduleDelayed
                    val size: Int = boost_list_layout.childCount
                    for (i in 0 until size) {
                        val child: View = boost_list_layout.getChildAt(i)
                        child.setVisible( false)
                    }
                    // Set before playback starts so onBackClick ignores back presses until the
                    // activity finishes.
                    isAnimationPlaying = true
                    boost_clean_animation.setVisible(true)
                    boost_clean_animation.playAnimation()
                    boost_clean_animation.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            lastCleanTime = System.currentTimeMillis()
                            val intent = Intent(
                                this@BoostListActivity,
                                BoostResultActivity::class.java
                            )
                            intent.putExtra("app_count", appCount)
                            intent.putExtra("side", isSide)
                            startActivity(intent)
                            finish()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
            }

            StatReporter.getInstance()
                .onEventWithParams("手机加速_首页_点击", "", StatParam("source", "省电") ,StatParam("status", "一键加速"))
        }
    }

    /**
     * 列表动画
     */
    private fun createLayoutAnimation(): LayoutAnimationController {
        // The argument true makes the rows share the set's interpolator. Each row fades from 0 to
        // 1 alpha while sliding up from 100 px below its place.
        val animationSet = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(
            0f,
            1f
        )
        val translateAnimation: TranslateAnimation = TranslateAnimation(
            0f, 0f,
            100f, 0f
        )
        //添加动画到集合中
        animationSet.addAnimation(alphaAnimation)
        animationSet.addAnimation(translateAnimation)
        //设置动画时长
        animationSet.duration = 400
        animationSet.interpolator = DecelerateInterpolator()
        // Each row starts 0.15 × 400 = 60 ms after the previous one, top row first. For example,
        // the third row starts at 120 ms.
        val controller = LayoutAnimationController(animationSet, 0.15f)
        controller.order = LayoutAnimationController.ORDER_NORMAL
        return controller
    }

    private fun initView() {
        isSide = intent.getBooleanExtra("side",false)

        clear_btn.setOnClickListener(this)
        back.setOnClickListener(this)
        // The window is 1000*60*2 = 120000 ms. For example, a clean 90 s ago gives 90000 < 120000,
        // so the list is skipped and the result screen opens with app_count 0.
        if (lastCleanTime != 0L && System.currentTimeMillis() - lastCleanTime < 1000 * 60 * 2) {
            val intent = Intent(this, BoostResultActivity::class.java)
            intent.putExtra("app_count", 0)
            intent.putExtra("side", isSide)
            startActivity(intent)
            finish()
        } else {
            val list = getRunningApp()
            appCount = list.size

            appListAdapter = AppListAdapter(this.applicationContext, list)
            // For example, 7 apps produce "7款 常驻后台软件".
            boost_tips.text = list.size.toString() + "款 常驻后台软件"
            recycler_view.adapter = appListAdapter
            recycler_view.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recycler_view.itemAnimator = FlyAnimator()
            recycler_view.layoutAnimation = createLayoutAnimation()
        }
        //上报
        StatReporter.getInstance()
            .onEventWithParams("手机加速_首页_展示", "", StatParam("source", "省电"))
    }
}
