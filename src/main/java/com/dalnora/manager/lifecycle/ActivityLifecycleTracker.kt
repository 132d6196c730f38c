/*
 * Tracks the app's activities through lifecycle callbacks to decide when the app moves between
 * foreground and background, and shows or preloads a splash ad on those moves. Each callback first
 * forwards to the registered delegates, then updates a list of started activity class names; an
 * empty list means the app is in the background. On a return to the front, a splash is shown only
 * after the first foreground, only when enough background time has passed, and not shortly after a
 * rewarded or full-screen video activity paused. register must run before callbacks arrive, since
 * it sets the timeout and game mode these checks read.
 */
package com.dalnora.manager.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.content.pm.PackageManager
import com.base.thread.BackgroundExecutor
import com.base.utils.LogUtil
import com.dalnora.model.ad.AdPreloadManager
import com.dalnora.model.ad.formats.AdFormatRegistry
import com.dalnora.model.ad.formats.SplashAd
import com.dalnora.model.analysis.AnalysisTracker
import com.dalnora.ui.rewarded.RewardedAdManager
import com.dalnora.ui.splash.SplashStateHolder
import com.dalnora.ui.splash.game.SplashGameView

object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Set when the list empties in onActivityStopped; zero means the app has not yet gone to the
     * background, which lets the timeout check pass.
     */
    private var backgroundTimeMillis: Long = 0
    /**
     * Time of the latest move to the front; it stays zero until then, which onActivityStopped uses
     * to skip session reporting.
     */
    private var frontTimeMillis: Long = 0
    /**
     * Time a rewarded or full-screen video activity last paused; a front move within 3000 ms of it
     * does not trigger a splash ad.
     */
    private var pauseTimeMillis: Long = 0

    //是否第一次启动
    private var isFirstFront: Boolean = true

    /**
     * 回到前台时再次展示开屏所需的最短后台时长
     */
    var splashTimeoutMillis: Long = 0

    /**
     * Chooses the game splash path over the splash ad path in onActivityCreated and
     * onActivityStarted.
     */
    private var isUnityGame: Boolean = false
    /**
     * Class names of started, not yet stopped activities in start order, excluding side task
     * activities; the same name can appear more than once.
     */
    private val activityTaskStack: MutableList<String> = mutableListOf()

    /**
     * Returns the most recently added name still in the list, or an empty string when the list is
     * empty.
     */
    fun getTopActivityClassName(): String {
        return if (activityTaskStack.size > 0) {
            activityTaskStack[activityTaskStack.size - 1]
        } else ""
    }

    /**
     * Reads the activity's declared task affinity from the package manager; returns null if the
     * component can't be found, so it then matches no side affinity.
     */
    private fun getTaskAffinity(activity: Activity): String? {
        val packageManager = activity.packageManager
        try {
            val componentName = activity.componentName
            val info =
                    packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            val taskAffinity = info.taskAffinity
            info.taskAffinity = activity.packageName
            return taskAffinity
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 代理 Activity 生命周期回调
     */
    private val delegateCallbacks: MutableList<Application.ActivityLifecycleCallbacks> = ArrayList()

    /**
     * Null is ignored; delegates are called in the order added, before this tracker's own handling
     * in each callback.
     */
    fun addDelegateCallback(callbacks: Application.ActivityLifecycleCallbacks?) {
        callbacks?.apply { delegateCallbacks.add(this) }
    }

    /**
     * 取消注册
     */
    fun unregister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker)
    }

    /**
     * 注册生命周期回调
     */
    fun register(application: Application, splashTimeoutMillis: Long, isUnityGame: Boolean) {
        // Stored before registering so the first callbacks already see these values.
        this.splashTimeoutMillis = splashTimeoutMillis
        this.isUnityGame = isUnityGame
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker)
    }

    /**
     * Activities whose task affinity equals one of these are left out of foreground and background
     * tracking.
     */
    private val sideTaskAffinities = arrayListOf<String>()
    fun addSideTaskAffinity(affinity: String) {
        sideTaskAffinities.add(affinity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        for (delegate in delegateCallbacks) {
            delegate.onActivityCreated(activity, savedInstanceState)
        }
        val className = activity.componentName.className
        // Rewarded activities get a task posted to run after 1000 ms with this activity.
        if (isRewarded(className)) {
            BackgroundExecutor.postDelayed(DelayedActivityTask(activity), 1000)
        }
        // In game mode, the launch activity triggers an ad preload check, and every created
        // activity loads the game splash.
        if (isUnityGame) {
            if (activity.isLaunchActivity()) {
                AdPreloadManager.checkPreload(activity)
            }
            SplashGameView.loadGameSplash(activity, null)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        for (delegate in delegateCallbacks) {
            delegate.onActivityStarted(activity)
        }
        // Side task activities neither change the list nor trigger a splash.
        if (isSideTaskActivity(activity)) {
            return
        }
        // Checked before this activity's name is added, so an empty list here means this start
        // brings the app to the front.
        if (isBackground()) {
            frontTimeMillis = System.currentTimeMillis()
            AnalysisTracker.sessionRecorder.onFront(frontTimeMillis)
            val className = activity.componentName.className
            LogUtil.d("to Front: $className")
            val isIn =
                    pauseTimeMillis != 0L && System.currentTimeMillis() - pauseTimeMillis < 3000
            if (isIn) {
                LogUtil.d("Activity is in")
            }
            val isSide = activity.hasSideExtra()
            if (isSide) {
                LogUtil.d("Activity is side")
            }
            var timeSatisfied = true
            // For example, with a timeout of 30000 ms, leaving at t=0 and returning at t=20000
            // gives 20000 <= 30000, so no splash; returning at t=40000 allows it.
            if (backgroundTimeMillis != 0L && System.currentTimeMillis() - backgroundTimeMillis <= splashTimeoutMillis) {
                timeSatisfied = false
            }
            if (!timeSatisfied) {
                LogUtil.d("time no satisfied")
            }
            if (isUnityGame) {
                if (!isFirstFront && activity.isLaunchActivity() && timeSatisfied) {
                    SplashGameView.showFrontGameSplash(activity) { }
                }
            } else {
                // The splash activity itself, an intent marked side, a return right after a video
                // ad pause, or too short a background time each skip the splash ad.
                if (!isFirstFront && className != AdFormatRegistry.getSplashClass()?.name && !isSide && !isIn && timeSatisfied) {
                    if (SplashStateHolder.state.isSplashShowing) {
                        LogUtil.w("开屏正在展示，拦截这次触发")
                    } else {
                        SplashAd.showSplashAd(activity)
                    }
                }
            }
            // Cleared on the first front move, so the cold start never shows a splash from here.
            isFirstFront = false
        }

        // A name is pushed on every start, so each stop removes exactly one matching entry.
        val name = activity.componentName.className
        activityTaskStack.add(name)
    }

    override fun onActivityResumed(activity: Activity) {
        for (delegate in delegateCallbacks) {
            delegate.onActivityResumed(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        for (delegate in delegateCallbacks) {
            delegate.onActivityPaused(activity)
        }
        val className = activity.componentName.className
        // Only these activities record a pause time, which the 3000 ms check in onActivityStarted
        // reads.
        if (isRewardedOrFullVideo(className)) {
            pauseTimeMillis = System.currentTimeMillis()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        for (delegate in delegateCallbacks) {
            delegate.onActivityStopped(activity)
        }
        if (isSideTaskActivity(activity)) {
            return
        }
        val name = activity.componentName.className
        // Removes only the first matching name, so a name added twice needs two stops before the
        // list can empty.
        activityTaskStack.remove(name)

        val resumedTimeMillis = System.currentTimeMillis()
        if (isBackground()) {
            // Reports the session only when a front time was recorded and the clock has moved past
            // it.
            if (1L <= frontTimeMillis && resumedTimeMillis > frontTimeMillis) {
                AnalysisTracker.sessionRecorder.onBack(frontTimeMillis, resumedTimeMillis)
            }
            LogUtil.d("to Back: " + activity.componentName.className)
            backgroundTimeMillis = System.currentTimeMillis()
            // Requests a splash ad preload on each move to the back, before the next front move
            // may show one.
            SplashAd.preloadSplashAd(activity)
        }
    }

    private fun isRewardedOrFullVideo(className: String) =
            isRewarded(className) || isFullVideo(className)

    /**
     * Calls getTaskAffinity once per listed affinity; with no affinities added it returns false
     * without a lookup.
     */
    private fun isSideTaskActivity(activity: Activity): Boolean {
        for (affinity in sideTaskAffinities) {
            if (getTaskAffinity(activity) == affinity) {
                return true
            }
        }
        return false
    }

    private fun isBackground(): Boolean {
        return activityTaskStack.size == 0
    }

    private fun isRewarded(className: String) =
            className == "com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity" || className == "com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity" || className == "com.kwad.sdk.api.proxy.app.KsRewardVideoActivity" || className == "com.qq.e.ads.PortraitADActivity" || className == "com.qq.e.ads.LandscapeADActivity" || className == "com.qq.e.ads.RewardvideoPortraitADActivity" || className == "com.qq.e.ads.RewardvideoLandscapeADActivity"

    private fun isFullVideo(className: String) =
            className == "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity" || className == "com.kwad.sdk.api.proxy.app.FeedDownloadActivity" || className == "com.kwad.sdk.api.proxy.app.KsFullScreenVideoActivity" || className == "com.qq.e.ads.RewardvideoPortraitADActivity" || className == "com.qq.e.ads.RewardvideoLandscapeADActivity"

    /**
     * True when this activity's component equals the one in the package's launch intent; false
     * when there is no launch intent.
     */
    private fun Activity.isLaunchActivity(): Boolean {
        val launchIntent = packageManager?.getLaunchIntentForPackage(packageName)
        return this.componentName.toString() == launchIntent?.component?.toString()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        for (delegate in delegateCallbacks) {
            delegate.onActivitySaveInstanceState(activity, outState)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        for (delegate in delegateCallbacks) {
            delegate.onActivityDestroyed(activity)
        }
        val className = activity.componentName.className
        // Destroying a rewarded activity clears the rewarded ad session holder.
        if (isRewarded(className)) {
            RewardedAdManager.sessionHolder.clear()
        }
    }

    /**
     * Reads the boolean extra "side", defaulting to false when it is absent or there is no intent.
     */
    private fun Activity.hasSideExtra() = intent?.getBooleanExtra("side", false) ?: false
}
