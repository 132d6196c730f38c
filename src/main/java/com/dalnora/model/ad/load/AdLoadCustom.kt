/*
 * Resolves a sub-scene id to an ad and hands it to a callback as (success, ad, error message). It
 * either reuses a cached ad, joins a load already in flight, or starts a new mediation load.
 * loadAd and preloadAd both go through loadCustom. That path checks the global closed flag, maps
 * the sub-scene to a scene id and asks ArkManager.adsBusiness for the ad format and ad unit. It
 * then tries getAd, and otherwise queues the callback on an AdPreloadCache entry. Each entry's
 * callback queue and isRequesting flag are shared between callers and the load listener, and the
 * object's own monitor guards them.
 */
package com.dalnora.model.ad.load

import android.content.Context
import android.text.TextUtils
import com.base.custom.AdError
import com.base.thread.BackgroundExecutor
import com.base.utils.LogUtil
import com.dalnora.AdSetting
import com.dalnora.DomesticCode
import com.dalnora.manager.ark.ArkManager
import com.dalnora.manager.config.AdSceneManager
import com.dalnora.model.ad.AdPreloadManager
import com.dalnora.model.ad.load.cache.AdCacheManager
import com.dalnora.model.ad.load.cache.AdPreloadCache
import com.dalnora.model.analysis.AdAnalyticsReporter
import com.dalnora.model.analysis.AnalysisTracker
import com.synovan.MediationAd
import com.synovan.MediationLoadListener
import com.synovan.ads.MediationAdLoader
import com.synovan.request.MediationRequestBuilder

/**
 * Because this is a singleton, its monitor is the one lock used for every cache entry's
 * isRequesting check-and-set and callback polling.
 */
object AdLoadCustom {

    /**
     * Uses the non-real-time rule, so it returns null whenever nothing is cached under the preload
     * unit id for the "open" format, even if adUnitId itself has a cached ad.
     */
    fun getSplash(adUnitId: String?): MediationAd? {
        val preloadId = AdPreloadManager.getPreloadAdUnitId("open")
        return getAd(adUnitId, preloadId, realTime = false)
    }

    /**
     * A null realTime counts as false. In non-real-time mode the adUnitId ad is only a challenger
     * to an existing preload ad. For example, a preload ad priced 5 against an adUnitId ad priced
     * 8 returns the latter. With equal prices the preload ad wins, because the comparison is
     * strictly greater.
     */
    private fun getAd(adUnitId: String?, preLoadAdUnitId: String?, realTime: Boolean?): MediationAd? {
        return if (realTime == true) {
            AdCacheManager.cache.get(adUnitId)
        } else {
            val preloadAd = AdCacheManager.cache.get(preLoadAdUnitId) // 查找预加载
            if (preloadAd != null) {
                val ad = AdCacheManager.cache.get(adUnitId) // 实时加载
                if (ad != null) {
                    if (ad.getPrice() > preloadAd.getPrice()) ad else preloadAd
                } else {
                    preloadAd
                }
            } else {
                null
            }
        }
    }

    // 通过subSceneId为入口请求广告
    fun loadAd(
        context: Context,
        subSceneId: String,
        adSetting: AdSetting?,
        callback: ((Boolean, MediationAd?, String?) -> Unit)? = null
    ) {
        // Not a preload, so loadCustom records AnalysisTracker events, and no waiting flag is sent
        // to the request builder.
        loadCustom(context,subSceneId, adSetting, false, false, callback)
    }

    fun preloadAd(
        context: Context,
        subSceneId: String,
        adSetting: AdSetting? = null,
        isWaitTTConfig: Boolean? = false,
        callback: ((Boolean, MediationAd?, String?) -> Unit)? = null
    ) {
        // Marks the request as a preload. This suppresses every AnalysisTracker.track call in
        // loadCustom, but not the AdAnalyticsReporter report in the only-cache branch. A null
        // isWaitTTConfig later becomes false.
        loadCustom(context, subSceneId, adSetting, true, isWaitTTConfig, callback)
    }

    private fun loadCustom(
        context: Context, subSceneId: String, adSetting: AdSetting?,
        isPreload: Boolean, isWaitTTConfig: Boolean?,
        callback: ((Boolean, MediationAd?, String?) -> Unit)?
    ) {
        // This check runs before any lookup, and the callback fires synchronously on the caller's
        // thread.
        if (DomesticCode.getInstance().isAdClosed) {
            LogUtil.logError("广告关闭")
            callback?.invoke(false, null, "广告关闭")
            return
        }
        val sceneId = AdSceneManager.getSceneId(subSceneId)
        // A null or empty scene id skips ArkManager entirely and fails through the errorMsg branch
        // at the end.
        if (!TextUtils.isEmpty(sceneId)) {
            // Everything below runs inside the ArkManager callback. A null or error response goes
            // to the configuration-error branch.
            ArkManager.adsBusiness(sceneId) { resp ->
                var respSceneId = sceneId
                if (resp != null && !resp.isError) { // 请求开始
                    // These non-null assertions mean a successful response lacking adFormat,
                    // adUnitId or sceneId throws inside this callback instead of failing through
                    // the callback.
                    val business = resp.adFormat!!
                    val adUnitId = resp.adUnitId!!
                    respSceneId = resp.sceneId!!
                    val isOnlyCache = adSetting?.onlyShowCache ?: false
                    val isRealTime = adSetting?.realTime ?: false
                    val preLoadAdUnitId = AdPreloadManager.getPreloadAdUnitId(business)
                    // Cache lookup mode comes from the response scene id. adSetting.realTime only
                    // feeds tracking and the request builder.
                    val isRealTimeScene = AdSceneManager.isRealTime(respSceneId)
                    // 先找到已经缓存了的广告
                    val ad = getAd(adUnitId, preLoadAdUnitId, isRealTimeScene)
                    if (ad != null) {
                        // 有缓存广告
                        if (AdPreloadManager.isPreloadSceneId(ad.getSceneId())) {
                            LogUtil.logInfo("有预加载,sceneId = $respSceneId")
                            // 预加载
                            ad.markPreload()
                            if (!isPreload) {
                                AnalysisTracker.track(
                                    ad.getSceneId(),
                                    subSceneId,
                                    ad.getAdUnitId(),
                                    business,
                                    null,
                                    isCache = false,
                                    isPreload = true,
                                    isRealTime = isRealTime
                                )
                            }
                        } else {
                            LogUtil.logInfo("有缓存,sceneId = $respSceneId")
                            // 缓存
                            ad.markCache()
                            if (!isPreload) {
                                AnalysisTracker.track(respSceneId, subSceneId, ad.getAdUnitId(), business, null, isCache = true, isPreload = false, isRealTime = isRealTime)
                            }
                        }
                        // Both the preload and cache branches deliver the found ad as a success.
                        callback?.invoke(true, ad, null)
                    } else if (isOnlyCache) {
                        // 判断是否只加载缓存
                        callback?.invoke(false, null, AdError.NO_READY.message)
                        if (!isPreload) {
                            AnalysisTracker.track(respSceneId, subSceneId, adUnitId, business, null, isCache = false, isPreload = false, isRealTime = isRealTime)
                        }
                        // Unlike the track call above, this report is not gated on isPreload, so
                        // preloads that find no cache are reported too.
                        AdAnalyticsReporter.instance.report(
                            respSceneId, subSceneId, adUnitId, business, null,
                            "no cahce and only show cache",
                            isCache = false, isPreload = false, skipDedup = false,
                            isRealTime = isRealTime
                        )
                    } else {
                        // 没有准备好广告
                        val loadEntry = if (!isRealTimeScene || subSceneId == AdSceneManager.getSplashSubScene(true)) { // 开屏实时也走预加载
                            // An in-flight preload entry is considered only for non-real-time
                            // scenes or for the splash sub-scene returned by
                            // getSplashSubScene(true).
                            AdPreloadCache.cache.find(preLoadAdUnitId)
                        } else null
                        // 预加载广告位与当前广告位不同且正在请求时，等待预加载回调
                        if (loadEntry != null && synchronized(this@AdLoadCustom) {
                                (adUnitId != preLoadAdUnitId && loadEntry.isRequesting).also { waiting ->
                                    if (waiting) callback?.let { loadEntry.addCallback(it) }
                                }
                            }
                        ) {
                            // 预加载已请求，正在等待预加载回调
                            callback?.let { loadEntry.notifyListeners() }
                            // Reached only when the preload entry belongs to a different ad unit
                            // and is still requesting. The callback was queued under the lock
                            // above, so the preload's own listener will deliver to it. Tracking
                            // uses the preload entry's scene and unit.
                            if (!isPreload) {
                                AnalysisTracker.track(
                                    loadEntry.getSceneId(),
                                    subSceneId,
                                    loadEntry.getAdUnitId(),
                                    business,
                                    null,
                                    isCache = false,
                                    isPreload = AdPreloadManager.isPreloadSceneId(loadEntry.getSceneId()),
                                    isRealTime = isRealTime
                                )
                            }
                            LogUtil.logInfo("%${business}广告正在预加载，等待中...")
                        } else {
                            // 生成加载结果回调入口
                            val cacheEntry = AdPreloadCache.cache.getOrCreate(adUnitId)
                            // The callback is queued before isRequesting is examined. That way it
                            // is served by the listener's drain whether this call starts the load
                            // or joins one.
                            callback?.let {
                                cacheEntry.addCallback(it)
                                cacheEntry.notifyListeners()
                            }
                            // The check and the set of isRequesting happen under one lock, so only
                            // the first caller proceeds to build and start a load for this entry.
                            synchronized(this@AdLoadCustom) {
                                if (cacheEntry.isRequesting) {
                                    // 正在加载中，增加回调队列
                                    if (!isPreload) {
                                        AnalysisTracker.track(
                                            cacheEntry.getSceneId(),
                                            subSceneId,
                                            cacheEntry.getAdUnitId(),
                                            business,
                                            null,
                                            isCache = false,
                                            isPreload = AdPreloadManager.isPreloadSceneId(cacheEntry.getSceneId()),
                                            isRealTime = isRealTime
                                        )
                                    }
                                    LogUtil.logInfo("同一个广告位${adUnitId}正在请求，等待中...")
                                    // This only leaves the adsBusiness lambda. The queued callback
                                    // waits for the running load's listener.
                                    return@adsBusiness
                                } else {
                                    // These fields are recorded before loading. Later callers that
                                    // join while requesting use getSceneId and getAdUnitId from
                                    // here for their tracking.
                                    cacheEntry.loadTime = System.currentTimeMillis()
                                    cacheEntry.setSceneId(respSceneId)
                                    cacheEntry.setAdUnitId(adUnitId)
                                    // 第一次回调，不会同时，因为进到了requesting判断中
                                    cacheEntry.isRequesting = true
                                }
                            }
                            if (!isPreload) {
                                AnalysisTracker.track(respSceneId, subSceneId, adUnitId, business, null, isCache = false, isPreload = false, isRealTime = isRealTime)
                            }

                            // 构建请求对象
                            val builder = MediationRequestBuilder()
                            // With a null adSetting the size passed is null.
                            builder.setAdSize(adSetting?.adSize)
                            builder.setSceneId(respSceneId)
                            builder.setSubSceneId(subSceneId)
                            builder.setAdUnitId(adUnitId)
                            builder.setBusiness(business)
                            builder.setRealTime(isRealTime)
                            builder.setWaitTTConfig(isWaitTTConfig ?: false)
                            val request = builder.build()
                            val adLoader = MediationAdLoader(context, request)
                            adLoader.load(object : MediationLoadListener {
                                // The preload mark and cache insertion, keyed by the ad's own unit
                                // id, happen before any callback runs, so a callback that
                                // re-requests can already find the ad.
                                override fun onAdLoaded(ad: MediationAd) {
                                    if (AdPreloadManager.isPreloadSceneId(ad.getSceneId())) {
                                        ad.markPreload()
                                    }
                                    AdCacheManager.cache.put(ad.getAdUnitId(), ad)
                                    // Each poll takes the lock, and the poll that returns null
                                    // clears isRequesting under that same lock. Callbacks run
                                    // outside the lock, and every queued callback receives the
                                    // same ad instance.
                                    while (true) {
                                        val callback = synchronized(this@AdLoadCustom) {
                                            cacheEntry.pollCallback().also { if (it == null) cacheEntry.isRequesting = false }
                                        }
                                        if (callback == null) {
                                            break
                                        } else {
                                            callback.invoke(true, ad, null)
                                        }
                                    }
                                    // Cleared under the lock once the queue is found empty, so the
                                    // next request for this ad unit starts a fresh load.
                                }

                                // Failure drains the queue the same way, passing the possibly null
                                // ad and message, and stores nothing in AdCacheManager.
                                override fun onAdFailed(ad: MediationAd?, msg: String?) {
                                    while (true) {
                                        val callback = synchronized(this@AdLoadCustom) {
                                            cacheEntry.pollCallback().also { if (it == null) cacheEntry.isRequesting = false }
                                        }
                                        if (callback == null) {
                                            break
                                        } else {
                                            callback.invoke(false, ad, msg)
                                        }
                                    }
                                }
                            })
                        }
                    }
                } else {
                    // 配置错误
                    BackgroundExecutor.execute {
                        // Only this error path posts the callback through BackgroundExecutor. The
                        // other failure paths invoke it on the current thread.
                        callback?.invoke(false, null, "配置错误")
                    }
                    // The log uses the scene id from AdSceneManager, since no usable response
                    // scene id exists here.
                    LogUtil.logError(AdSceneManager.getErrorMsg(sceneId, subSceneId))
                }
            }
        } else {
            // This overload receives only the sub-scene id because no scene id was resolved.
            val errorMsg = AdSceneManager.getErrorMsg(subSceneId)
            LogUtil.logError(errorMsg)
            callback?.invoke(false, null, errorMsg)
        }
    }

}
