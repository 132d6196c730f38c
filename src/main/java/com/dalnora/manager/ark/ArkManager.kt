/*
 * Starts the ark SDK and keeps the per-scene ad configuration in ArkConfigCache. initialize picks
 * the config URL, seeds a default entry, then asks for the local config and an online one, and
 * InitCallback handles both answers. preloadArk throttles online requests with isRequesting and
 * loadTimeMillis and parks callbacks in CallbackQueue, which InitCallback drains before clearing
 * isRequesting.
 */
package com.dalnora.manager.ark

import android.content.Context
import android.util.Log
import com.ark.ArkConfig
import com.ark.ArkLib
import com.base.callback.EventCallback
import com.base.utils.LogUtil
import com.dalnora.cloud.logger.CloudAdLogger
import com.dalnora.manager.config.AdSceneManager
import com.dalnora.model.ad.formats.AdFormatRegistry
import com.dalnora.model.analysis.AnalysisTracker

/**
 * 方舟广告平台的SDK功能管理器，用于请求广告配置等相关操作
 */
object ArkManager {

    // 两次线上请求之间的最短间隔
    private const val waitOut = 30000L

    /**
     * Set by the online InitCallback on each success, before its content is parsed.
     */
    var versionId: String? = null
    /**
     * Start time of the latest online request; 0 means none was sent, which disables the throttle
     * check.
     */
    private var loadTimeMillis = 0L
    /**
     * Set by InitCallback once online content parses; after that, adsBusiness answers missing
     * scenes with null instead of requesting again.
     */
    internal var isLoadSuccess = false
    internal var isRequesting = false

    /**
     * 创建方舟广告平台的回调监听
     *
     * @param isLocation 是否是本地数据回调
     * @return 返回ArkCallback对象
     */
    private fun getArkCallback(isLocation: Boolean): ArkLib.ArkCallback {
        return InitCallback(isLocation)
    }

    fun getAdBusiness(sceneId: String?): AdsBusiness? {
        return ArkConfigCache.get(sceneId)
    }

    fun getAdUnitId(sceneId: String?): String? {
        return ArkConfigCache.get(sceneId)?.adUnitId
    }

    /**
     * 初始化广告投放平台的SDK，
     * 之后会获取本地及线上的广告配置参数
     *
     * @param context               Application上下文
     * @param appKey                应用Id
     * @param batId                 batId
     * @param channel               渠道
     * @param domainName            网络基础域名
     * @param isArkDebug            是否是调试模式
     * @param isWhitLog             是否调试日志开关
     */
    fun initialize(
        context: Context?,
        appKey: String?,
        batId: String?,
        channel: String?,
        domainName: String?,
        isArkDebug: Boolean,
        isWhitLog: Boolean
    ) {
        ArkLib.getInstance().setChannel(channel)
        CloudAdLogger.getInstance().setLogListener { message -> LogUtil.debug(message) }
        if (isArkDebug) {
            Log.e("Mediation", "目前使用测试中台服务，发正式包必须关闭")
        }
        ArkLib.getInstance() // 方舟广告平台的SDK配置信息
            .init(
                context, ArkConfig.RequestBuilder2()
                    .setAppKey(appKey)
                    .setAccessKey("YOUR_ACCESS_KEY") // AppKey
                    .setAccessSecret("YOUR_ACCESS_SECRET") // AppSecret
                    .setConfigUrl(
                        when {
                            // The debug flag wins over domainName, and domainName is prefixed
                            // verbatim to the same path.
                            isArkDebug -> "http://test-api.example/gateway/open/api/v1/bizsdk/placement/priority"
                            domainName != null -> "$domainName/gateway/open/api/v1/bizsdk/placement/priority"
                            else -> "https://api.example/gateway/open/api/v1/bizsdk/placement/priority"
                        }
                    )
                    .setPlatform(4)
                    .setBatId(batId)
                    .setSdkVersion("2.4.9.1")
                    .build(),
                isWhitLog
            )

        // Seeds the cache only when default info exists and AD_UNIT_KEY is non-empty; a later
        // online success clears this entry with the rest.
        AdFormatRegistry.getAdSdkDefaultInfo()?.also {
            if (!AdFormatRegistry.AD_UNIT_KEY.isNullOrEmpty()) {
                ArkConfigCache.put(
                    AdFormatRegistry.AD_UNIT_KEY,
                    AdsBusiness(AdFormatRegistry.AD_UNIT_KEY!!, it, "open")
                )
                LogUtil.debug("广告配置：默认数据初始化成功：" + ArkConfigCache.dump())
            } else {
                LogUtil.error(AdSceneManager.getErrorMsg(AdFormatRegistry.errorCode))
            }
        }

        // 获取本地的广告配置参数
        ArkLib.getInstance().loadConfig(null, getArkCallback(true), true)
        preloadArk(null)
    }

    /**
     * 预加载方舟广告平台的SDK功能，请求广告配置等信息，会产生流量
     *
     * @param eventCallback 结果回调
     */
    fun preloadArk(eventCallback: EventCallback?) {
        if (eventCallback != null) {
            // The callback is queued before the throttle check, so a skipped call is still served
            // when the in-flight request drains the queue.
            CallbackQueue.add(eventCallback)
            CallbackQueue.stepBack()
        }
        synchronized(this) {
            val time = loadTimeMillis
            // A call is skipped only while a request is in flight and started under 30 s ago:
            // started at 100,000 and asked again at 120,000, the 20,000 ms gap returns early,
            // while at 131,000 a new request goes out even if the first never answered.
            if (isRequesting && time > 0L) {
                val current: Long = System.currentTimeMillis()
                if (current - time < waitOut) {
                    return
                }
            }
            isRequesting = true
        }
        loadTimeMillis = System.currentTimeMillis()
        AnalysisTracker.reportConfigRequest()
        LogUtil.debug("请求线上的广告配置")
        // 获取网络上广告配置的参数
        ArkLib.getInstance().loadConfig(null, getArkCallback(false), false)
    }

    /**
     * 获取场景对应的广告配置，本地没有且线上尚未加载成功时先请求线上配置
     *
     * @param sceneId     广告场景id
     * @param adsCallback 请求回调
     */
    fun adsBusiness(
        sceneId: String?,
        adsCallback: ((AdsBusiness?) -> Unit)? = null
    ) {
        val adResult = ArkConfigCache.get(sceneId)
        when {
            // Cached scenes are answered at once, a missing scene gets null after a parsed online
            // load, and otherwise the callback waits in a PreloadTask queued behind an online
            // request.
            adResult != null -> adsCallback?.invoke(adResult)
            isLoadSuccess -> adsCallback?.invoke(adResult)
            else -> preloadArk(PreloadTask(adsCallback, sceneId))
        }
    }
}
