package com.lanvelia.task

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.ad.AdManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportResult
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.global.util.LogUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper.TaskDialogListener
import com.lanvelia.view.SignGoldRewardDialog

/**
 * The constructor takes reportReturn before listener, which is the opposite order from the other
 * gold listeners.
 */
class SignGoldDialogListener(
    private val reportReturn: ReportReturn,
    private val listener: TaskDialogListener?,
    private val activity: FragmentActivity,
    private val adInfo: AdInfo,
    private val amount: Int
) : SignGoldRewardDialog.OnSignGoldRewardDialogListener {

    override fun onDouble(dialog: SignGoldRewardDialog) {
        // This branch only logs. The request is chosen by a second check on the same flag below.
        if (reportReturn.umkDouble) {
            LogUtil.log("Dialog", "签到奖励弹窗 | 点击翻倍 | umk")
        } else {
            LogUtil.log("Dialog", "签到奖励弹窗 | 点击翻倍 | 数值")
        }
        // Called before the double request, so it does not depend on the request succeeding.
        listener?.onComplete()

        if (reportReturn.umkDouble) {
            DoubleRewardManager.doubleByUmk(activity, adInfo.double_id, object : DoubleRewardManager.DoubleRewardListener {
                override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                    LogUtil.log("Dialog", "签到奖励弹窗 | 翻倍完成 | umk")
                    // A null result or data counts as 0, so the totals stay at their undoubled
                    // values.
                    val awardAmount = result?.data?.awardAmount ?: 0
                    dialog.setRewardCoins(amount + awardAmount)
                    dialog.setCurrentAmount(reportReturn.currentAmount + awardAmount)
                    // This dialog hides its reward views here, while the normal dialog calls
                    // onDoubleClickFinish instead.
                    dialog.hideVIew()
                    listener?.onDoubled(awardAmount)
                }
            })
        } else {
            DoubleRewardManager.doubleByAmount(activity, adInfo.double_id, object : DoubleRewardManager.DoubleRewardListener {
                override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                    LogUtil.log("Dialog", "签到奖励弹窗 | 翻倍完成 | 数值")
                    val awardAmount = result?.data?.awardAmount ?: 0
                    dialog.setRewardCoins(amount + awardAmount)
                    dialog.setCurrentAmount(reportReturn.currentAmount + awardAmount)
                    dialog.hideVIew()
                    listener?.onDoubled(awardAmount)
                }
            })
        }
        StatReporter.getInstance()
            .onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", adInfo.double_id))
    }

    override fun onContinue() {
        // This click carries no type, so null is passed.
        listener?.onAction(null)
        val rvideoId = adInfo.rvideo_id ?: ""
        // No loading dialog is shown. The only signal back is onAdResult, sent on close or show
        // failure.
        AdManager.showAd(activity, rvideoId, object : AdListener {
            override fun onAdShow(placeId: String, ad: Ad) {}

            override fun onAdRewarded(placeId: String, ad: Ad) {}

            override fun onAdClosed(placeId: String, rewarded: Boolean, ad: Ad) {
                listener?.onAdResult(rewarded)
            }

            override fun onAdShowFailure(placeId: String, ad: Ad?) {
                listener?.onAdResult(false)
            }

            override fun onAdClicked(placeId: String, ad: Ad) {}
            override fun onNative(placeId: String, view: View, ad: Ad) {}
        })
        // Counted when the load starts, not when the ad is shown.
        StatReporter.getInstance()
            .onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", rvideoId))
    }
}
