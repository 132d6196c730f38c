/*
 * Receives config results from ArkLib for ArkManager. The local instance only merges parsed scene
 * entries into ArkConfigCache and ignores errors. The online instance records versionId, replaces
 * the cache and reports the outcome to AnalysisTracker. Then, on both success and error, it runs
 * each queued callback and clears ArkManager.isRequesting.
 */
package com.dalnora.manager.ark

import com.ark.ArkLib
import com.base.callback.EventCallback
import com.base.utils.LogUtil
import com.dalnora.model.analysis.AnalysisTracker
import org.json.JSONArray
import org.json.JSONException

/**
 * 方舟广告平台配置参数获取的回调实现
 *
 * @param isLocation 是否是本地数据回调
 */
internal class InitCallback(private val isLocation: Boolean) : ArkLib.ArkCallback {

    override fun onError(errorCode: Int, error: Throwable?, isWhitLog: Boolean) {
        // Local errors leave the queue and isRequesting untouched.
        if (isLocation) {
            return
        }
        val errorMsg = if (error == null) "" else error.message
        // A null error yields an empty message, so code 5 is reported as ",5".
        val eventParams = String.format("%s,%s", errorMsg, errorCode)
        AnalysisTracker.reportConfigResult(false, isWhitLog, eventParams)
        LogUtil.debug("广告配置：线上数据初始化失败:" + ArkConfigCache.dump())
        var callback: EventCallback?
        while (true) {
            // Takes until the queue is empty, so each waiting callback runs once before the flag
            // is cleared.
            callback = CallbackQueue.take()
            if (callback == null) {
                break
            }
            callback.onEvent()
        }
        ArkManager.isRequesting = false
    }

    override fun onSuccess(
        content: String?,
        versionId: String?,
        isWhitLog: Boolean,
        eventParams: String?
    ) {
        if (!isLocation) {
            ArkManager.versionId = versionId
            try {
                val jsonArray = JSONArray(content)
                // Marked loaded once the content parses, even if it yields nothing, so adsBusiness
                // stops requesting for missing scenes. Content that fails to parse keeps the cache.
                ArkManager.isLoadSuccess = true
                // Clearing first makes online data replace the local entries and the default seed
                // from ArkManager.initialize, not merge with them.
                ArkConfigCache.clear()
                for (index in 0 until jsonArray.length()) {
                    val adResult = AdsBusiness(jsonArray.optJSONObject(index))
                    ArkConfigCache.put(adResult.sceneId, adResult)
                }
                if (ArkConfigCache.isEmpty()) {
                    AnalysisTracker.reportConfigResult(false, isWhitLog, "data size is 0")
                    LogUtil.debug("广告配置：线上数据初始化失败，data size is 0：" + ArkConfigCache.dump())
                } else {
                    AnalysisTracker.reportConfigResult(true, isWhitLog, eventParams)
                    LogUtil.debug("广告配置：线上数据初始化成功：" + ArkConfigCache.dump())
                }
            } catch (e: JSONException) {
                AnalysisTracker.reportConfigResult(false, isWhitLog, e.message)
                LogUtil.error(e)
            }
            var callback: EventCallback?
            while (true) {
                // Callbacks are drained whether or not the content parsed.
                callback = CallbackQueue.take()
                if (callback == null) {
                    break
                }
                callback.onEvent()
            }
            ArkManager.isRequesting = false
        } else {
            try {
                // Local results merge onto whatever the cache already holds, with no clearing,
                // reporting, queue draining or flag change.
                val jsonArray = JSONArray(content)
                for (index in 0 until jsonArray.length()) {
                    val adResult = AdsBusiness(jsonArray.optJSONObject(index))
                    ArkConfigCache.put(adResult.sceneId, adResult)
                }
                if (!ArkConfigCache.isEmpty()) {
                    LogUtil.debug("广告配置：本地数据初始化成功：" + ArkConfigCache.dump())
                }
            } catch (e: JSONException) {
                LogUtil.error(e)
            }
        }
    }
}
