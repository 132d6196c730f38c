/*
 * Entry points for app-session and ad-config analytics, each building AnalysisParam values and
 * handing them to AnalysisLogger. track goes through AdAnalyticsReporter instead, with skipDedup
 * set so every call is sent, and a null msg so its status is empty.
 */
package com.dalnora.model.analysis

import com.base.utils.LogUtil

object AnalysisTracker {
    val sessionRecorder = SessionRecorder()

    class SessionRecorder {
        fun onFront(frontTime: Long) {
            AnalysisLogger.log("应用_切前台", AnalysisParam(AnalysisField.INFO_VALUE.getValue(), "$frontTime"))
        }

        fun onBack(frontTime: Long, backTime: Long) {
            // Long division truncates: front 1000 and back 66400 give 65.
            AnalysisLogger.log("应用_切后台", AnalysisParam(AnalysisField.INFO_VALUE.getValue(), "${(backTime - frontTime) / 1000}"))
        }
    }

    fun reportConfigRequest() = AnalysisLogger.log("广告配置_请求")

    fun reportConfigResult(success: Boolean, isWhitLog: Boolean, info: String?) {
        // The flag only adds a local debug line; the event is sent either way.
        if (isWhitLog) {
            LogUtil.d("广告配置结果：$success $info")
        }
        AnalysisLogger.log(
            "广告配置_结果",
            AnalysisParam(AnalysisField.STATUS.getValue(), if (success) "成功" else "失败"),
            AnalysisParam(AnalysisField.INFO_VALUE.getValue(), info ?: "")
        )
    }

    /** Counts one request made to show an ad. */
    fun track(
        sceneId: String?, subSceneId: String?, adUnitId: String?, business: String?, adId: String?,
        isCache: Boolean, isPreload: Boolean, isRealTime: Boolean
    ) = AdAnalyticsReporter.instance.report(sceneId, subSceneId, adUnitId, business, adId, null, isCache, isPreload, true, isRealTime)
}
