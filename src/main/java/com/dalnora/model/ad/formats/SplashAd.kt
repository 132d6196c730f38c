/*
 * Preloads and shows the splash ad and logs each attempt. preloadSplashAd records a timestamp and
 * starts a preload on a background thread. showSplashAd resolves the splash scene and asks
 * ArkManager for the ad result. It then uses the cached splash ad for that ad unit, else moves the
 * fallback ad from SplashAdState into the cache, else reports a no-cache failure. The shared
 * lastPreloadTime links the two: it is written when a preload starts and read when the outcome is
 * logged.
 */
package com.dalnora.model.ad.formats

import android.app.Activity
import android.text.TextUtils
import com.base.custom.AdError
import com.base.thread.BackgroundExecutor
import com.base.utils.LogUtil
import com.dalnora.DomesticCode
import com.dalnora.manager.ark.AdsBusiness
import com.dalnora.manager.ark.ArkManager
import com.dalnora.manager.config.AdSceneManager
import com.dalnora.model.ad.load.AdLoadCustom
import com.dalnora.model.ad.load.cache.AdCacheManager
import com.dalnora.model.analysis.AnalysisField
import com.dalnora.model.analysis.AnalysisLogger
import com.dalnora.model.analysis.AnalysisParam
import com.dalnora.model.analysis.AnalysisTracker
import com.dalnora.ui.splash.DefaultSplashActivity
import com.synovan.TrackManager
import java.math.BigDecimal

/**
 * 开屏广告处理类
 */
object SplashAd {

    private fun toSeconds(duration: Double): Float {
        return try {
            val bigDec = BigDecimal(duration)
            // Floors to one decimal place, e.g. 2.37 becomes 2.3; a value BigDecimal rejects, such
            // as NaN, gives 0.
            bigDec.setScale(1, BigDecimal.ROUND_FLOOR).toFloat()
        } catch (e: Exception) {
            LogUtil.e(e)
            0f
        }
    }

    private fun getLoadTime(startTime: Long): Float {
        val endTime = System.currentTimeMillis()
        // The start must be positive and earlier than now, so an unset start of 0 gives 0; a start
        // 2,370 ms ago gives 2.37 s, floored to 2.3.
        if (startTime in 1 until endTime) {
            val duration = (endTime - startTime) / 1000.0
            return toSeconds(duration)
        }
        return 0f
    }

    /**
     * Stays 0 until the first preload, so the logged time is 0 before then.
     */
    private var lastPreloadTime: Long = 0

    fun preloadSplashAd(activity: Activity?) {
        // The sub-scene is resolved on the calling thread, even when the activity is null and
        // nothing is preloaded.
        val openPreloadSubScene = AdSceneManager.getPreloadSubScene("open")
        activity?.run {
            BackgroundExecutor.execute {
                // The timestamp is taken on the background thread just before the preload call, so
                // it marks when the preload started.
                lastPreloadTime = System.currentTimeMillis()
                AdLoadCustom.preloadAd(this, openPreloadSubScene)
            }
        }
    }


    /**
     * 开屏广告
     */
    fun showSplashAd(activity: Activity?) {
        val openSubScene: String = AdFormatRegistry.getSceneId()
        val targetCls: Class<*>? = AdFormatRegistry.getSplashClass()
        val sceneId = AdSceneManager.getSceneId(openSubScene)
        // A missing scene id logs the error and stops before any ad lookup or logging.
        if (TextUtils.isEmpty(sceneId)) {
            LogUtil.e(AdSceneManager.getErrorMsg(openSubScene))
            return
        }
        // When blocked, the method returns silently, with no error log or analytics event.
        if (DomesticCode.getInstance().isBlocked()) {
            return
        }
        ArkManager.adsBusiness(sceneId) { adResult: AdsBusiness? ->
            if (adResult == null || adResult.isError) {
                LogUtil.e(AdSceneManager.getErrorMsg(sceneId, openSubScene))
            } else {
                var isGlanceState = ""
                val status: String

                //1先从缓存中取出广告
                val adObject = AdLoadCustom.getSplash(adResult.adUnitId)
                // A cached ad for this unit is used first and marked as coming from the waterfall.
                if (adObject != null) {
                    LogUtil.d("使用缓存的开屏广告")
                    status = "成功"
                    isGlanceState = "瀑布流"
                    DefaultSplashActivity.start(activity, openSubScene, targetCls)
                } else {
                    //2缓存没有取到，则取出兜底广告
                    if (SplashAdState.fallbackAd != null) {
                        LogUtil.d("使用兜底的开屏广告")
                        status = "成功"
                        isGlanceState = "兜底"
                        // The fallback is stored under this ad unit id and then cleared, so each
                        // fallback ad is used at most once.
                        AdCacheManager.cache.put(adResult.adUnitId, SplashAdState.fallbackAd)
                        SplashAdState.fallbackAd = null
                        DefaultSplashActivity.start(activity, openSubScene, targetCls)
                    } else {
                        // With neither a cached nor a fallback ad, the failure is tracked and
                        // reported as NO_CACHE through the track callback's onAdClick.
                        status = "失败"
                        val platform: String = adResult.platform
                        AnalysisTracker
                            .track(platform, openSubScene, adResult.adUnitId, "open", null, false, false, false)
                        LogUtil.d("开屏广告没缓存")
                        //无缓存回执
                        TrackManager.getInstance().getTrackCallback().onAdClick(platform, openSubScene, adResult.adUnitId, adResult.adId, null, AdError.NO_CACHE.getCode(), false, false, false, false)
                    }
                }

                // Logged for every non-error result, failures included; on failure the source
                // field stays empty.
                AnalysisLogger.log(
                    "开屏广告_触发",
                    AnalysisParam(AnalysisField.TYPE.getValue(), sceneId),
                    AnalysisParam(AnalysisField.STATUS.getValue(), status),
                    AnalysisParam(AnalysisField.SOURCE.getValue(), if (SplashAdState.isForeground) "前台" else "后台"),
                    AnalysisParam(AnalysisField.INFO_VALUE.getValue(), getLoadTime(lastPreloadTime).toString()),
                    AnalysisParam(AnalysisField.REWARD_VALUE.getValue(), isGlanceState)
                )
            }
        }
    }
}
