/*
 * Shows a reward video ad through AdManager behind a loading dialog and reports the outcome to a
 * caller callback. The showAd flag is the shared guard: it is set before the request, so a second
 * call while one is pending returns at once, and the listener clears it on show, on close or on
 * show failure. The dialog stays up until one of those same listener callbacks dismisses it.
 * showRewardVideoAdAndTrack wraps the caller's callback so that, after the ad ends, a permission
 * request through InternalManager's callback runs before the caller is told.
 */
package com.lanvelia.task

import android.app.Activity
import android.view.View
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.ad.AdManager
import com.lanvelia.dialog.LoadingDialog
import com.lanvelia.internal.InternalManager
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

/**
 * A utility class for showing reward video ads and tracking ad events.
 */
class RewardVideoHelper {

    /**
     * A boolean flag indicating whether an ad request is currently in progress.
     */
    var showAd = false
        private set

    // 显示激励视频
    fun showRewardVideoAd(activity: Activity, adId: String, rewardVideoCallback: (Boolean) -> Unit) {
        // 防止重复弹出视频
        if (showAd) {
            return
        }
        // Set before the dialog and ad request so that re-entry during loading is rejected by the
        // check above.
        showAd = true
        val loadingDialog = LoadingDialog(activity)
        // With Int.MAX_VALUE the dialog never times out on its own, so only the listener callbacks
        // below close it.
        loadingDialog.setTimeout(Int.MAX_VALUE) // 手动 dismiss
        loadingDialog.show()
        StatReporter.getInstance().onEventWithParams("广告_触发所有广告场景", "30061",
            StatParam("event_info", adId))
        AdManager.showAd(
            activity,
            adId,
            object : AdListener {
                /**
                 * 广告被关闭
                 */
                override fun onAdClosed(unionId: String?, isReward: Boolean, ad: Ad) {
                    loadingDialog.dismiss()
                    showAd = false
                    // Called with the ad's own reward state whatever showAd holds, so a close
                    // after onAdShow still reaches the caller.
                    rewardVideoCallback.invoke(isReward)
                }

                /**
                 * 广告展示
                 */
                override fun onAdShow(unionId: String, ad: Ad?) {
                    showAd = false
                    loadingDialog.dismiss()
                }

                override fun onAdClicked(unionId: String?, ad: Ad?) {
                    // 广告被点击

                }

                override fun onNative(unionId: String, view: View?, ad: Ad?) {
                    // 广告返回

                }

                override fun onAdRewarded(posId: String, ad: Ad) {
                }

                /**
                 * 广告展示失败
                 */
                override fun onAdShowFailure(unionId: String?, ad: Ad?) {
                    loadingDialog.dismiss()
                    // Reports false only while the request is still pending; once onAdShow has
                    // cleared the flag, a later failure just dismisses the dialog.
                    if (showAd) {
                        showAd = false
                        rewardVideoCallback.invoke(false)
                    }
                }
            }
        )
    }

    /**
     * 弹出激励视频
     * @param activity 当前 Activity
     * @param adId
     * @param gameCode
     * @param callback
     */
    fun showRewardVideoAdAndTrack(
        activity: Activity,
        adId: String,
        gameCode: String? = null,
        callback: () -> Unit
    ) {
        // 播放视频
        showRewardVideoAd(activity, adId, RewardCallback(gameCode, callback))
    }

    /**
     * Ignores the reward value it receives; if InternalManager has no callback set, the outer
     * callback is never run.
     */
    private class RewardCallback(
        private val gameCode: String?,
        private val callback: () -> Unit
    ) : Function1<Boolean, Unit> {
        override fun invoke(isReward: Boolean) {
            // 视频结束后交给外部回调处理
            InternalManager.getInstance().callback?.requestPermission(gameCode, ResultCallback())
        }

        private inner class ResultCallback : Function1<Boolean, Unit> {
            override fun invoke(isAllow: Boolean) {
                // Runs the caller's callback whether or not permission was allowed.
                callback.invoke()
            }
        }
    }
}
