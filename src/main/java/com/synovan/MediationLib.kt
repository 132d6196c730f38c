/*
 * Keeps the host app's ad configuration and callbacks in one process-wide singleton. initialize
 * stores them, registers the lifecycle manager, sets the settings key, hands the all-ad callback
 * to MediationManager and then starts SDK setup through TTAdManagerHolder. Later calls read that
 * stored state: newInstanceNewsAd needs mediationConfig and returns an empty list without it, and
 * getEcpmGear reads the eCPM buckets computed when the SDK is first initialized. The nested
 * interfaces are the hooks the host app implements to receive tracking events and to register
 * activity lifecycle callbacks.
 */
package com.synovan

import android.app.Application
import android.content.Context
import com.base.custom.AdLifecycle
import com.synovan.ads.TTAdManagerHolder
import com.synovan.ads.ad.AdLoader
import com.synovan.ads.ad.base.BaseAdSettings
import com.synovan.ads.db.AdInfo
import com.synovan.ads.db.AdInfoRepository
import com.synovan.lifecycle.LifecycleManager
import com.synovan.slot.config.AdSlotConfig

object MediationLib {
    /**
     * Read by TTAdManagerHolder during SDK setup to report the per-format eCPM buckets; when null,
     * nothing is reported.
     */
    var trackCallback: TrackCallback? = null // 埋点
    /**
     * TTAdManagerHolder.InitDelayTask calls onAllAdTrack on this after a delay following SDK init;
     * when null, nothing is called.
     */
    var mediationCallback: MediationCallback? = null

    /**
     * newInstanceNewsAd returns an empty list while this is null.
     */
    var mediationConfig: MediationConfig? = null // 配置参数类
    /**
     * Stored as given, possibly null; TTAdManagerHolder.doInit skips SDK setup when it is null.
     */
    var context: Application? = null
    var isWithLog: Boolean = false // debug模式

    /**
     * Can be called again: each call overwrites the stored fields, but the SDK itself is set up
     * only once because TTAdManagerHolder checks its sInit flag. A null context or config still
     * stores the fields but starts no SDK.
     */
    fun initialize(
        context: Application?,
        mediationConfig: MediationConfig?,
        allAdTrackCallback: AllAdTrackCallback?,
        trackCallback: TrackCallback?,
        lifecycleCallbacks: ActivityLifecycleCallbacks?,
        mediationCallback: MediationCallback?,
        isWithLog: Boolean
    ) {
        this.context = context
        this.isWithLog = isWithLog
        this.trackCallback = trackCallback
        this.mediationConfig = mediationConfig
        this.mediationCallback = mediationCallback
        // With no lifecycleCallbacks, LifecycleManager is never registered.
        lifecycleCallbacks?.register(LifecycleManager.getInstance())
        // Null when mediationConfig is null.
        BaseAdSettings.settingsKey = mediationConfig?.settingsKey()
        MediationManager.getInstance().setMediationCallback(allAdTrackCallback)
        // Must stay after the field assignments above, because doInit reads
        // MediationLib.trackCallback while building the config and its delayed task reads
        // mediationCallback.
        TTAdManagerHolder.doInit(context, mediationConfig, isWithLog)
    }

    fun setAgreePrivacyStrategy(agreePrivacyStrategy: Boolean) {

    }

    /**
     * 查询
     */
    fun query(adFormatsList: ArrayList<String>): List<AdInfo> {
        // Delegates directly to AdInfoRepository with the list as given.
        return AdInfoRepository.query(adFormatsList)
    }

    /**
     * Starts one load per value in channels, in order, and returns the lifecycles that came back
     * non-null, so the result can be shorter than channels; it is empty when no channels are
     * passed.
     */
    fun newInstanceNewsAd(
        context: Context,
        isDarkMode: Boolean,
        cityIfLocalChannel: String?,
        vararg channels: Int
    ): List<AdLifecycle> {
        val config = mediationConfig
        if (config == null) {
            return ArrayList()
        } else {
            // The !! on appKey() and channel() below rely on this check.
            if (config.appKey().isNullOrEmpty() || config.channel()
                    .isNullOrEmpty()
            ) {
                return ArrayList()
            }
            val models: MutableList<AdLifecycle> = ArrayList()
            var adLoader: AdLoader
            for (i in channels) {
                // A new AdLoader for each channel; no loader is shared between loads.
                adLoader = AdLoader()
                val mLifecycle = adLoader.loadAd(
                    context,
                    config.appKey()!!,
                    config.channel()!!,
                    i, false, cityIfLocalChannel
                )
                // A null result from loadAd is dropped without error.
                mLifecycle?.let { models.add(it) }
            }
            return models
        }
    }

    /**
     * 获取广告类型对应的 eCPM 档位，没有时返回 "0"
     */
    fun getEcpmGear(adFormats: String?): String {
        // Otherwise the value is a bucket string such as "120-130" or "300+", or an empty string
        // when that format had no stored records at SDK init.
        return TTAdManagerHolder.getEcpmGear(adFormats)
    }

    var logoHeight: Int = 0

    /**
     * onAllAdTrack is called by TTAdManagerHolder.InitDelayTask after SDK init.
     */
    interface MediationCallback {
        fun onAllAdTrack()

        fun onAllAdTrackFiltered(event: String): Boolean
    }

    /**
     * onTrackWithParams is called once per SDK setup with one bucket entry for each of the five ad
     * formats.
     */
    interface TrackCallback {
        fun onTrack(event: String?)
        fun onTrackWithParams(event: String?, map: java.util.HashMap<String, String>?)
    }

    /**
     * The host registers the given callback; initialize passes the LifecycleManager instance.
     */
    interface ActivityLifecycleCallbacks {
        fun register(callback: Application.ActivityLifecycleCallbacks)
    }

    /**
     * 广告事件回调
     */
    interface AllAdTrackCallback {
        fun onAdRequest(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String
        )

        fun onAdLoadedWithSlot(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: String,
            mediationAdCacheCpm: String,
            mediationAdPrice: String,
            estimatedPreBidding: String,
            isAdvertisingSucceeded: Boolean,
            isRequestSucceeded: Boolean,
            isTraffic: Boolean?
        )

        fun onAdLoaded(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: String,
            mediationAdCacheCpm: String,
            mediationAdPrice: String,
            estimatedPreBidding: AdSlotConfig,
            isAdvertisingSucceeded: Boolean,
            isRequestSucceeded: Boolean,
            isTraffic: Boolean?
        )

        fun onAdShow(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: String,
            mediationAdCacheCpm: String,
            mediationAdPrice: String,
            isAdvertisingSucceeded: Boolean,
            isRequestSucceeded: Boolean,
            isTraffic: Boolean?
        )

        fun onAdClick(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: String,
            isAdvertisingSucceeded: Boolean,
            isRequestSucceeded: Boolean,
            isTraffic: Boolean,
            isClick: Boolean?
        )

        fun onAdReward(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: Boolean,
            mediationAdCacheCpm: Float
        )

        fun onAdRewardWithInfo(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: Boolean,
            mediationAdCacheCpm: Float,
            mediationAdPrice: String
        )

        fun onAdError(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: String,
            mediationAdCacheCpm: String,
            mediationAdPrice: String,
            estimatedPreBidding: AdSlotConfig,
            isAdvertisingSucceeded: Boolean,
            isRequestSucceeded: Boolean,
            isTraffic: Boolean?
        )

        fun onAdErrorWithInfo(
            type: String,
            mediationAdUnit: String,
            mediationAdTag: String,
            mediationSlotId: String,
            mediationAdCode: String,
            mediationAdCpm: String,
            mediationAdCacheCpm: String,
            mediationAdPrice: String,
            isAdvertisingSucceeded: Boolean,
            isRequestSucceeded: Boolean,
            isTraffic: Boolean?
        )
    }
}
