/*
 * Shows a cooling screen that first plays a scan animation, then lists installed third-party apps
 * in a RecyclerView that animates the rows in. Tapping the clear button removes the rows and,
 * after 500 ms, hides the layout, plays a clean animation, stores the time and opens
 * CoolResultActivity with cool_temperature 2. If the screen opens within two minutes of the last
 * stored time, it skips straight to the result with cool_temperature 0. The "side" extra changes
 * the labels and sends back navigation to the main screen. isAnimationPlaying blocks the back key
 * and a repeated clean while the clean animation runs.
 */
package com.module.cool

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
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.module.boost.AppListAdapter
import com.module.boost.FlyAnimator
import com.module.boost.R
import com.module.library.arounter.ARouterHelper
import java.util.Collections

/**
 * ARouter opens this screen by this path.
 */
@Route(path = "/cool/CoolActivity")
class CoolListActivity : BasicActivity(), View.OnClickListener {

    /** 应用列表 **/
    private var appListAdapter: AppListAdapter? = null

    /** 应用数量 **/
    private var appCount: Int = 0

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0) //第一个参数是进入时候的动画，第二个参数是退出时候的动画
    }

    /**
     * While the clean animation plays, the back key does nothing; otherwise a side launch opens
     * the main screen before the normal back handling.
     */
    override fun onBackClick() {
        if (!isAnimationPlaying) {
            if (isSide) {
                ARouterHelper.navigate("/main/main/MainActivity")
            }
            super.onBackClick()
        }
    }

    /** 清理中是否播放动画 **/
    private var isAnimationPlaying = false
    /** 启动时传入的 side 标记 **/
    private var isSide = false

    /**
     * Despite its name, this returns installed packages, not running ones. It skips packages
     * flagged system, updated-system or stopped, and any whose name contains this app's package
     * name, then shuffles the rest so each scan lists them in a new order.
     */
    private fun getRunningApp(): ArrayList<PackageInfo> {

        val packageInfoList = ArrayList<PackageInfo>()
        val packs = packageManager.getInstalledPackages(0)
        for (i in 0 until packs.size) {
            val p = packs[i]
            if ((p.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 ||
                (p.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0||
                (p.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED) != 0 ) {
                continue
            }
            if(p==null){
                continue
            }
            if(p.packageName.contains(getPackageName())){
                continue
            }
            packageInfoList.add(p)
        }

        Collections.shuffle(packageInfoList)
        return packageInfoList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cool_list)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()

        findViewById<LottieAnimationView>(R.id.cool_scan_animation).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.cool_clean_animation).cancelAnimation()
    }


    /**
     * Each row fades in from 0 to 1 alpha and slides up from 100 px below over 400 ms, slowing as
     * it ends. The 0.15 delay is a fraction of that duration, so each row starts 60 ms after the
     * one before it, e.g. the third row starts at 120 ms.
     */
    private fun initAnimation(): LayoutAnimationController {

        var leftAlphaAnimation = AlphaAnimation(0.0f, 1.0f)
        val leftTranslateAnimation = TranslateAnimation(0.0f, 0.0f, 100f, 0.0f)


        val animationSet = AnimationSet(true)
        animationSet.addAnimation(leftAlphaAnimation)
        animationSet.addAnimation(leftTranslateAnimation)
        animationSet.duration = 400
        animationSet.interpolator = DecelerateInterpolator()

        val controller = LayoutAnimationController(animationSet, 0.15f)
        controller.order = LayoutAnimationController.ORDER_NORMAL
        return controller

    }

    /**
     * The "side" extra is read here, and every later back path depends on it.
     */
    fun initView() {
        isSide = intent.getBooleanExtra("side", false)
        if (isSide) {
            findViewById<TextView>(R.id.boost_title).setText("一键省电")
            findViewById<TextView>(R.id.clear_btn).setText("一键省电")
        }
        findViewById<TextView>(R.id.clear_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)

        var churnTemperatureTime = lastCleanTime
        // The window is 2 * 60 * 1000 = 120000 ms. A clean 90 s ago gives 90000 < 120000, so the
        // scan is skipped. lastCleanTime of 0 means no clean yet in this process.
        if (churnTemperatureTime != 0L && System.currentTimeMillis() - churnTemperatureTime < 2 * 60 * 1000) {
            val churnTemperatureResultIntent =
                Intent(this, CoolResultActivity::class.java)
            churnTemperatureResultIntent.putExtra("cool_temperature", 0)
            churnTemperatureResultIntent.putExtra("side", isSide)

            startActivity(churnTemperatureResultIntent)
            finish()
        } else {
            findViewById<LottieAnimationView>(R.id.cool_scan_animation).playAnimation()
            findViewById<LottieAnimationView>(R.id.cool_scan_animation).addAnimatorListener(object :
                Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // The list is built only after the scan animation ends, so appListAdapter stays
                // null until then.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LottieAnimationView>(R.id.cool_scan_animation).setVisible(false)
                    val appList = getRunningApp()
                    appCount = appList.size
                    appListAdapter = AppListAdapter(this@CoolListActivity, appList)
                    findViewById<RecyclerView>(R.id.recycler_view).adapter = appListAdapter
                    findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                        LinearLayoutManager(this@CoolListActivity, LinearLayoutManager.VERTICAL, false)
                    findViewById<RecyclerView>(R.id.recycler_view).itemAnimator =
                        FlyAnimator()

                    findViewById<RecyclerView>(R.id.recycler_view).layoutAnimation = initAnimation()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }

        // This event is logged on every initView, including when the screen skips straight to the
        // result.
        StatReporter.getInstance().onEventWithParams(
            "手机降温_首页_展示", "",
            StatParam("source", "省电")
        )
    }

    /**
     * Both back paths finish this activity and log the "返回" click; a side launch also opens the
     * main screen.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.back)) {
            if (isSide) {
                ARouterHelper.navigate("/main/main/MainActivity")
                finish()
            } else {
                finish()
            }
            StatReporter.getInstance().onEventWithParams(
                "手机降温_首页_点击", "",
                StatParam("source", "省电"),
                StatParam("status", "返回")
            )
        } else if (v == findViewById<TextView>(R.id.clear_btn)) {
            // Before the scan ends the adapter is null, and a tap only logs the event. Otherwise
            // every row's removal is announced so FlyAnimator can animate the rows out, and then
            // the backing list is emptied.
            if (appListAdapter != null) {
                appListAdapter!!.notifyItemRangeRemoved(0, appListAdapter!!.getAppList().size)
                appListAdapter!!.getAppList().clear()
                // Two taps within 500 ms schedule two callbacks; the first sets
                // isAnimationPlaying, so the second returns. The callback also returns if the
                // activity is finishing or destroyed by then.
                MainHandler.scheduleDelayed(500L) {
                    if (isAnimationPlaying || isFinishing || isDestroyed) return@scheduleDelayed
                    (findViewById<ConstraintLayout>(R.id.cool_list_layout)).run {
                            val count: Int = childCount
                            for (i in 0 until count) {
                                val child: View = getChildAt(i)
                                child.setVisible(false)
                            }
                    }
                    // This is set before the animation starts, so onBackClick ignores the back key
                    // from this point until the activity finishes.
                    isAnimationPlaying = true
                    (findViewById<LottieAnimationView>(R.id.cool_clean_animation)).run {
                        setVisible(true)
                            playAnimation()
                        addAnimatorListener(
                            object :
                                Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // Storing the time here starts the two-minute window that
                                    // initView checks on the next launch.
                                    lastCleanTime = System.currentTimeMillis()
                                    val churnTemperatureResultIntent =
                                        Intent(
                                            this@CoolListActivity,
                                            CoolResultActivity::class.java
                                        )
                                    // Value 2 marks a result reached through a clean, while the
                                    // shortcut in initView passes 0; "side" is passed on so the
                                    // result screen can keep the same back behaviour.
                                    churnTemperatureResultIntent.putExtra("cool_temperature", 2)
                                    churnTemperatureResultIntent.putExtra("side", isSide)
                                    overridePendingTransition(0, 0)
                                    startActivity(churnTemperatureResultIntent)
                                    finish()
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationStart(animation: Animator) {
                                }
                            })
                    }
                }
            }

            StatReporter.getInstance().onEventWithParams(
                "手机降温_首页_点击", "",
                StatParam("source", "省电"),
                StatParam("status", "降温")
            )
        }

    }

    companion object {
        /**
         * Held only in memory and shared by all instances in the process, so it goes back to 0
         * when the process ends.
         */
        private var lastCleanTime: Long = 0
    }
}
