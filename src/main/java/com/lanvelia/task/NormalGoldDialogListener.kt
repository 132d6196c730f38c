package com.lanvelia.task

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.DialogAction
import com.lanvelia.ad.AdManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportResult
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.dialog.LoadingDialog
import com.lanvelia.global.util.LogUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper.TaskDialogListener
import com.lanvelia.view.NormalGoldRewardDialog

/**
 * Reward-dialog callbacks. A double click requests the doubled reward and updates the open dialog.
 * A normal click plays a rewarded video behind a loading dialog.
 */
class NormalGoldDialogListener(
    private val listener: TaskDialogListener?,
    private val reportReturn: ReportReturn,
    private val activity: FragmentActivity,
    private val adInfo: AdInfo,
    private val amount: Int
) : NormalGoldRewardDialog.OnNormalGoldRewardDialogListener {

    override fun onDoubleClick(dialog: NormalGoldRewardDialog) {
        // This fires before the double request is made, so it runs even if the request never
        // returns a result.
        listener?.onComplete()
        // The flag only picks the request path. Both callbacks update the dialog the same way.
        if (reportReturn.umkDouble) {
            LogUtil.log("Dialog", "通用奖励弹窗 | 点击翻倍 | umk")
            DoubleRewardManager.doubleByUmk(activity, adInfo.double_id, object : DoubleRewardManager.DoubleRewardListener {
                override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                    LogUtil.log("Dialog", "通用奖励弹窗 | 翻倍完成 | umk")
                    // A null result or data counts as 0. The dialog then shows the original
                    // amount. For example, amount 100 and award 100 show 200.
                    val awardAmount = result?.data?.awardAmount ?: 0
                    dialog.setRewardCoins(amount + awardAmount)
                    dialog.setCurrentAmount(reportReturn.currentAmount + awardAmount)
                    dialog.onDoubleClickFinish()
                    listener?.onDoubled(awardAmount)
                }
            })
        } else {
            LogUtil.log("Dialog", "通用奖励弹窗 | 点击翻倍 | 数值")
            DoubleRewardManager.doubleByAmount(activity, adInfo.double_id, object : DoubleRewardManager.DoubleRewardListener {
                override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                    LogUtil.log("Dialog", "通用奖励弹窗 | 翻倍完成 | 数值")
                    val awardAmount = result?.data?.awardAmount ?: 0
                    dialog.setRewardCoins(amount + awardAmount)
                    dialog.setCurrentAmount(reportReturn.currentAmount + awardAmount)
                    dialog.onDoubleClickFinish()
                    listener?.onDoubled(awardAmount)
                }
            })
        }
        // Sent as soon as the request starts, not after its result.
        StatReporter.getInstance()
            .onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", adInfo.double_id))
    }

    override fun onDialogClose(result: Boolean, type: DialogAction) {
        listener?.onAction(type)
        // A null video id becomes an empty id, and the load is still attempted.
        val rvideoId = adInfo.rvideo_id ?: ""
        val loading = LoadingDialog(activity).apply {
            this.setTimeout(Int.MAX_VALUE)
            show()
        }

        AdManager.showAd(activity, rvideoId, object : AdListener {
            override fun onAdShow(placeId: String, ad: Ad) {
                // Only show, close and show failure dismiss the loading dialog. Clicks and native
                // callbacks leave it open.
                loading.dismiss()
            }

            override fun onAdRewarded(placeId: String, ad: Ad) {}

            override fun onAdClosed(placeId: String, rewarded: Boolean, ad: Ad) {
                LogUtil.log("randomCoin", "onAdClosed")
                loading.dismiss()
                listener?.onAdResult(rewarded)
            }

            override fun onAdShowFailure(placeId: String, ad: Ad?) {
                loading.dismiss()
                // A failed show reports no reward, like closing the ad without one.
                listener?.onAdResult(false)
            }

            override fun onAdClicked(placeId: String, ad: Ad) {}
            override fun onNative(placeId: String, view: View, ad: Ad) {}
        })
        // Sent as soon as the load starts, whatever the ad outcome.
        StatReporter.getInstance()
            .onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", rvideoId))
    }
}
