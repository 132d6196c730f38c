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
import com.lanvelia.global.util.LogUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper.TaskDialogListener
import com.lanvelia.view.NormalGoldRewardDialog

/**
 * Uses the same dialog interface as NormalGoldDialogListener and repeats its double flow,
 * including the same log text. The two differ in onNormalClick.
 */
class ThanksGoldDialogListener(
    private val listener: TaskDialogListener?,
    private val reportReturn: ReportReturn,
    private val activity: FragmentActivity,
    private val adInfo: AdInfo,
    private val amount: Int
) : NormalGoldRewardDialog.OnNormalGoldRewardDialogListener {

    override fun onDoubleClick(dialog: NormalGoldRewardDialog) {
        listener?.onComplete()
        if (reportReturn.umkDouble) {
            // The log text matches NormalGoldDialogListener, so these entries look the same as
            // that class's.
            LogUtil.log("Dialog", "通用奖励弹窗 | 点击翻倍 | umk")
            DoubleRewardManager.doubleByUmk(activity, adInfo.double_id, object : DoubleRewardManager.DoubleRewardListener {
                override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                    LogUtil.log("Dialog", "通用奖励弹窗 | 翻倍完成 | umk")
                    // A null result or data counts as 0. For example, amount 50 with award 50
                    // shows 100 coins.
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
        StatReporter.getInstance()
            .onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", adInfo.double_id))
    }

    override fun onDialogClose(result: Boolean, type: DialogAction) {
        // onAction fires only when result is true. The video below loads whether or not it is
        // true.
        if (result) {
            listener?.onAction(type)
        }
        val rvideoId = adInfo.rvideo_id ?: ""
        // No loading dialog is used here, unlike NormalGoldDialogListener.
        AdManager.showAd(activity, rvideoId, object : AdListener {
            override fun onAdShow(placeId: String, ad: Ad) {}
            override fun onAdRewarded(placeId: String, ad: Ad) {}
            override fun onAdClosed(placeId: String, rewarded: Boolean, ad: Ad) {
                listener?.onAdResult(rewarded)
            }

            override fun onAdShowFailure(placeId: String, ad: Ad?) {
                // A failed show counts as not rewarded.
                listener?.onAdResult(false)
            }

            override fun onAdClicked(placeId: String, ad: Ad) {}
            override fun onNative(placeId: String, view: View, ad: Ad) {}
        })
        // Counted when the load starts, even if result was false.
        StatReporter.getInstance()
            .onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", rvideoId))
    }
}
