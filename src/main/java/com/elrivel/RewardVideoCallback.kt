/*
 * Shows a rewarded video on the top activity through RewardVideoHelper, passing the same callback
 * on so the helper reports whether the reward was earned.
 */
package com.elrivel

import com.lanvelia.ad.AdManager2
import com.lanvelia.task.RewardVideoHelper

/**
 * SDK 请求权限时在当前页面播放激励视频，是否获得奖励交给回调；没有页面或广告位时回调 false
 */
class RewardVideoCallback(private val callback: (Boolean) -> Unit) {

    fun showRewardVideo(adId: String?) {
        val activity = AdManager2.getAdManager()?.topActivity
        if (activity == null || adId.isNullOrEmpty()) {
            callback(false)
            return
        }
        RewardVideoHelper().showRewardVideoAd(activity, adId, callback)
    }
}
