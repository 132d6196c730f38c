/*
 * Preloads ads by format once AdSceneManager supplies the list of formats to preload. Each public
 * entry point registers a listener with AdSceneManager. When it fires, the format strings
 * ("native", "ins", "full_video", "rvideo", "open") are matched and each match goes to a helper
 * that resolves the format's preload sub-scene and calls AdLoadCustom.preloadAd. Helpers that need
 * an activity do nothing when it is null. autoPreloadAll never preloads "open", while checkPreload
 * can.
 */
package com.dalnora.model.ad

import android.app.Activity
import android.content.Context
import com.base.custom.AdSize
import com.base.utils.LogUtil
import com.dalnora.AdManager
import com.dalnora.AdRequest
import com.dalnora.manager.ark.ArkManager
import com.dalnora.manager.config.AdSceneManager
import com.dalnora.model.ad.load.AdLoadCustom

/**
 * 广告预加载
 */
object AdPreloadManager {
    /**
     * 自动预加载
     */
    fun autoPreloadAll(activity: Activity?) {
        // Nothing is preloaded here directly; preloading happens only when AdSceneManager invokes
        // this listener with the format list.
        AdSceneManager.setPreloadAdFormatsListener { preloadAdFormats ->
            if (preloadAdFormats.contains("native")) {
                autoPreloadNative(activity)
            }
            if (preloadAdFormats.contains("ins")) {
                autoPreloadIns(activity)
            }
            if (preloadAdFormats.contains("full_video")) {
                autoPreloadFullVideo(activity)
            }
            if (preloadAdFormats.contains("rvideo")) {
                // Rewarded video takes its context from AdManager rather than the activity, so it
                // can still preload when the activity is null.
                autoPreloadReward()
            }
        }
    }

    //预加载信息流
    private fun autoPreloadNative(activity: Activity?) {
        // Native is the only format given an ad size; the other formats pass null.
        activity?.run { autoPreloadAd(this, "native", AdManager.getPreloadAdSize()) }
    }

    //预加载插屏
    private fun autoPreloadIns(activity: Activity?) {
        activity?.run { autoPreloadAd(this, "ins", null) }
    }

    //预加载全屏视频
    private fun autoPreloadFullVideo(activity: Activity?) {
        activity?.run { autoPreloadAd(this, "full_video", null) }
    }

    //预加载开屏
    private fun autoPreloadSplash(activity: Activity?) {
        activity?.run { autoPreloadAd(this, "open", null) }
    }

    //预加载激励视频
    private fun autoPreloadReward() {
        AdManager.getContext()?.run {
            autoPreloadAd(this, "rvideo", null)
        }
    }

    /**
     * 自动预加载
     */
    private fun autoPreloadAd(context: Context, adFormat: String, adSize: AdSize?) {
        val sceneId = AdSceneManager.getPreloadSubScene(adFormat)
        LogUtil.d("开始预加载--> 【$sceneId】")
        // The final flag is true only for the "open" format, so splash preloads are marked apart
        // from the rest.
        AdLoadCustom.preloadAd(
            context,
            sceneId,
            AdRequest.AdLoadCallback()
                .apply { setAdSize(adSize) }
                .build(),
            "open" == adFormat
        )
    }

    fun isPreloadSceneId(sceneId: String?) = AdSceneManager.isPreload(sceneId)

    /**
     * 获取预加载格式对应的广告位id
     */
    fun getPreloadAdUnitId(preloadAdFormat: String?): String? {
        return preloadAdFormat?.let {
            val preloadSceneId = AdSceneManager.getPreloadSubScene(it)
            // Chains format to preload sub-scene, then to scene id, then to ad unit id; a null
            // format returns null without any lookup.
            ArkManager.getAdUnitId(AdSceneManager.getSceneId(preloadSceneId))
        }
    }

    /**
     * With no parentSceneId, every listed format is preloaded; otherwise the bidding list for that
     * parent scene decides.
     */
    fun checkPreload(activity: Activity?, parentSceneId: String? = null, biddingWeb: String? = null, cachedFallback: Boolean? = null) {
        AdSceneManager.setPreloadAdFormatsListener { preloadAdFormats ->
            if (parentSceneId == null) {
                autoPreload(activity, preloadAdFormats)
            } else {
                // 其它场景
                val formatList = AdSceneManager.getBiddingList(biddingWeb, cachedFallback, parentSceneId)
                // With no bidding list, only the format equal to parentSceneId is preloaded, and
                // only if it is also in preloadAdFormats, e.g. parent "ins" with ["native","ins"]
                // preloads interstitial alone.
                if (formatList.isNullOrEmpty()) {
                    if (preloadAdFormats.contains("ins") && parentSceneId == "ins") {
                        autoPreloadIns(activity)
                    } else if (preloadAdFormats.contains("native") && parentSceneId == "native") {
                        autoPreloadNative(activity)
                    } else if (preloadAdFormats.contains("rvideo") && parentSceneId == "rvideo") {
                        autoPreloadReward()
                    } else if (preloadAdFormats.contains("open") && parentSceneId == "open") {
                        autoPreloadSplash(activity)
                    } else if (preloadAdFormats.contains("full_video") && parentSceneId == "full_video") {
                        autoPreloadFullVideo(activity)
                    }
                } else {
                    // A non-empty bidding list fully replaces the listener's format list.
                    autoPreload(activity, formatList)
                }
            }
        }
    }

    /**
     * A null list does nothing; formats are checked in the fixed order native, ins, full_video,
     * rvideo, open.
     */
    private fun autoPreload(activity: Activity?, preloadAdFormats: List<String>?) {
        preloadAdFormats?.run {
            if (contains("native")) {
                autoPreloadNative(activity)
            }
            if (contains("ins")) {
                autoPreloadIns(activity)
            }
            if (contains("full_video")) {
                autoPreloadFullVideo(activity)
            }
            if (contains("rvideo")) {
                autoPreloadReward()
            }
            if (contains("open")) {
                autoPreloadSplash(activity)
            }
        }
    }
}
