/*
 * Sets up the mediation ad SDK once and, when a KsAdSDK app id is configured, KsAdSDK too,
 * building the TTAdConfig from MediationConfig. While building the config, it averages the stored
 * eCPM of each ad format from AdInfoRepository, turns each average into a bucket string, attaches
 * these to the user segment info and reports them through MediationLib.trackCallback. The segment
 * info is kept so getEcpmGear can answer later. The sInit flag stops repeat setup, and after setup
 * a delayed task fires MediationLib.mediationCallback.onAllAdTrack.
 */
package com.synovan.ads

import android.content.Context
import com.base.thread.BackgroundExecutor
import com.base.utils.AppUtils
import com.base.utils.LogUtil
import com.bytedance.msdk.api.TTAdConfig
import com.bytedance.msdk.api.TTMediationAdSdk
import com.bytedance.msdk.api.UserInfoForSegment
import com.google.gson.Gson
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.SdkConfig
import com.synovan.MediationConfig
import com.synovan.MediationLib
import com.synovan.ads.db.AdInfoRepository

internal object TTAdManagerHolder {
    private var mUserInfoForSegment: UserInfoForSegment? = null
    /**
     * Becomes true only after both SDK init calls return; when it is true, doInit does nothing
     * beyond setting batId.
     */
    var sInit: Boolean = false
    @JvmField
    var iMEi: String = ""
    /**
     * Set from channel() on every doInit call, even when setup is skipped; the segment info uses
     * channelName() instead.
     */
    var batId: String? = null

    /**
     * Also stores the segment info in mUserInfoForSegment as a side effect, which getEcpmGear
     * reads later.
     */
    fun buildConfig(
        context: Context, appId: String, uk: String?, channel: String?,
        downloadConfirmation: Boolean, isWithLog: Boolean
    ): TTAdConfig {
        mUserInfoForSegment = getUserInfoForSegment(channel, uk)
        val builder = TTAdConfig.Builder()
            .appId(appId)
            .appName(AppUtils.getAppName(context))
            .openAdnTest(isWithLog)
            .isPanglePaid(false)
            .setPublisherDid(iMEi)
            .openDebugLog(isWithLog)
            .usePangleTextureView(true)
            .setPangleTitleBarTheme(1)
            .allowPangleShowNotify(true)
            .allowPangleShowPageWhenScreenLock(true)
            .setPangleDirectDownloadNetworkType(4, 1, 3, 2, 5)
            .needPangleClearTaskReset()
            .setUserInfoForSegment(mUserInfoForSegment)

        // Without download confirmation, direct download is allowed for the three network type
        // codes passed; with confirmation, the call passes none.
        if (!downloadConfirmation) {
            builder.setPangleDirectDownloadNetworkType(4, 5, 3)
        } else {
            builder.setPangleDirectDownloadNetworkType()
        }
        return builder.build()
    }

    /**
     * Queries the database once per format on the calling thread.
     */
    private fun getUserInfoForSegment(channel: String?, uk: String?): UserInfoForSegment {
        val userInfo = UserInfoForSegment()
        userInfo.setChannel(channel ?: "")
        userInfo.setUserId(uk ?: "")

        val rvAverage = getAdFormatsAverageEcpm("rvideo")
        val fullVideoAverage = getAdFormatsAverageEcpm("full_video")
        val insAverage = getAdFormatsAverageEcpm("ins")
        val openAverage = getAdFormatsAverageEcpm("open")
        val feedAdAverage = getAdFormatsAverageEcpm("native")

        val map = java.util.HashMap<String, String>()
        // A null average becomes an empty string, so every key is always present.
        map["rvideo"] = ecpmToString(rvAverage)
        map["full_video"] = ecpmToString(fullVideoAverage)
        map["ins"] = ecpmToString(insAverage)
        map["open"] = ecpmToString(openAverage)
        map["native"] = ecpmToString(feedAdAverage)
        userInfo.setCustomInfos(map)
        LogUtil.log("userInfo = " + Gson().toJson(userInfo))

        MediationLib.trackCallback?.run {
            val params = java.util.HashMap<String, String>()
            params["rvideo"] = map["rvideo"] ?: ""
            params["full_video"] = map["full_video"] ?: ""
            params["ins"] = map["ins"] ?: ""
            params["open"] = map["open"] ?: ""
            params["native"] = map["native"] ?: ""
            onTrackWithParams("广告SDK初始化", params)
        }
        return userInfo
    }

    /**
     * 获取当前广告的平均 eCPM
     */
    private fun getAdFormatsAverageEcpm(adFormats: String): Int? {
        val list = AdInfoRepository.query(adFormats)
        if (list.isEmpty()) return null

        var sum = 0
        var count = 0
        for (info in list) {
            val ecpm = info.ecpm?.toFloat()?.takeIf { it > 0 } ?: 0f
            sum += ecpm.toInt()
            count++
        }

        return if (count == 0) 0 else sum / count
    }

    /**
     * Buckets are 10 wide. Example: 127 gives 127 / 10 * 10 = 120, so the result is "120-130", and
     * 0 gives "0-10".
     */
    private fun ecpmToString(value: Int?): String {
        return if (value != null) {
            if (value >= 300) {
                "300+"
            } else {
                val start = (value / 10) * 10
                "$start-${start + 10}"
            }
        } else {
            ""
        }
    }

    /**
     * 初始化聚合广告 SDK，配置了快手 appId 时同时初始化快手 SDK，只执行一次
     */
    fun doInit(context: Context?, mediationConfig: MediationConfig?, isWithLog: Boolean) {
        // Assigned before the null checks, so it is updated even when setup does not run.
        batId = mediationConfig?.channel()
        if (mediationConfig != null && context != null) {
            val appId = mediationConfig.appId()
            // With a null appId, sInit stays false, so a later call can still perform setup.
            if (appId != null && !sInit) {
                val ttAdConfig = buildConfig(
                    context, appId, mediationConfig.userId(), mediationConfig.channelName(),
                    mediationConfig.downloadConfirmation(), isWithLog
                )
                TTMediationAdSdk.initialize(context, ttAdConfig)
                val ksAppId = mediationConfig.ksAppId()
                if (ksAppId != null) {
                    val sdkConfig =
                        SdkConfig.Builder().appId(ksAppId).appName(AppUtils.getAppName(context)).build()
                    KsAdSDK.init(context, sdkConfig)
                }
                // Set after both inits, so it stays false if either init call throws.
                sInit = true
                // Scheduled through BackgroundExecutor with a delay of 500.
                BackgroundExecutor.executeDelayed(InitDelayTask, 500)
            }
        }
    }

    fun getEcpmGear(adFormats: String?): String {
        // Returns "0" before any config has been built, or when adFormats is null or not one of
        // the five keys.
        return mUserInfoForSegment?.customInfos?.get(adFormats) ?: "0"
    }

    /**
     * A single shared Runnable; when mediationCallback is null, it does nothing.
     */
    object InitDelayTask : Runnable {
        override fun run() {
            MediationLib.mediationCallback?.run {
                this.onAllAdTrack()
            }
        }
    }
}
