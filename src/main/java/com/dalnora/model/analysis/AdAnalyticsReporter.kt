/*
 * Turns an ad request into one analytics event through AnalysisLogger and, unless the caller skips
 * the check, drops a report identical to the last one.
 */
package com.dalnora.model.analysis

class AdAnalyticsReporter private constructor() {
    private var lastKey: String? = null

    /** Reports an ad request; unless skipDedup, the same report twice in a row is sent once. */
    fun report(
        sceneId: String?, subSceneId: String?, adUnitId: String?, business: String?, adId: String?,
        msg: String?, isCache: Boolean, isPreload: Boolean, skipDedup: Boolean, isRealTime: Boolean
    ) {
        // The first true flag decides the source: a request both cached and preloaded counts as
        // cache.
        val source = when {
            isCache -> "缓存"
            isPreload -> "预加载"
            isRealTime -> "实时"
            else -> "请求"
        }
        // business and adId are not in the key, so two reports differing only in those count as
        // repeats; a different msg makes them distinct.
        val key = "$sceneId|$subSceneId|$adUnitId|$source|$msg"
        // Check and update under one lock, so two threads cannot both pass with the same key.
        synchronized(this) {
            if (!skipDedup && key == lastKey) {
                return
            }
            lastKey = key
        }
        AnalysisLogger.log(
            "广告_请求",
            AnalysisParam(AnalysisField.TYPE.getValue(), "$sceneId"),
            AnalysisParam(AnalysisField.SOURCE.getValue(), source),
            AnalysisParam(AnalysisField.INFO_VALUE.getValue(), "$subSceneId,$business,$adUnitId,${adId ?: ""}"),
            AnalysisParam(AnalysisField.STATUS.getValue(), msg ?: "")
        )
    }

    companion object {
        val instance = AdAnalyticsReporter()
    }
}
