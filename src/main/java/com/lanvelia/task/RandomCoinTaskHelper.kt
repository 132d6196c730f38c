package com.lanvelia.task

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.DialogAction
import com.lanvelia.ad.AdManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.GoldStatusData
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.global.manager.RewardResolver
import com.lanvelia.view.NormalGoldRewardDialog
import com.lanvelia.view.SignGoldRewardDialog

/**
 * Shows the coin reward dialogs with their button handlers (double, continue), and the video
 * shown before a reward.
 */
object RandomCoinTaskHelper {

    /** What happens in a reward dialog. */
    interface TaskDialogListener {
        /** The double button was tapped. */
        fun onComplete()

        /** The doubled award (coins) arrived. */
        fun onDoubled(amount: Int)

        /** The dialog was closed or continued. */
        fun onAction(action: DialogAction?)

        /** The video played after closing ended, rewarded or not. */
        fun onAdResult(rewarded: Boolean)
    }

    /** A reward of no coins gets the thanks handler. */
    @JvmStatic
    fun showRewardDialog(activity: FragmentActivity, task: Task, adInfo: AdInfo, reportReturn: ReportReturn, listener: TaskDialogListener?): NormalGoldRewardDialog {
        val amount = reportReturn.awardAmount
        val handler = if (amount > 0) NormalGoldDialogListener(listener, reportReturn, activity, adInfo, amount)
        else ThanksGoldDialogListener(listener, reportReturn, activity, adInfo, amount)
        return NormalGoldRewardDialog.Builder(activity)
            .setTask(task)
            .setAdInfo(adInfo)
            .setAdId(adInfo.dialog_id)
            .setGoldNums(amount)
            .setCurrentAmount(reportReturn.currentAmount)
            .setExtraAmount(reportReturn.amountExtra)
            .setShowDouble(RewardResolver.canDouble(reportReturn, adInfo))
            .setPower(reportReturn.power)
            .setListener(handler)
            .build().also { it.show() }
    }

    /** The sign-in reward, with the days signed in a row. */
    @JvmStatic
    fun showRewardDialog(activity: FragmentActivity, task: Task, adInfo: AdInfo, reportReturn: ReportReturn, signDays: Int, listener: TaskDialogListener?): SignGoldRewardDialog {
        val amount = reportReturn.awardAmount
        return SignGoldRewardDialog.Builder(activity)
            .task(task)
            .adInfo(adInfo)
            .adId(adInfo.dialog_id)
            .goldNums(amount)
            .signDays(signDays)
            .currentAmount(reportReturn.currentAmount)
            .amountExtra(reportReturn.amountExtra)
            .showDouble(RewardResolver.canDouble(reportReturn, adInfo))
            .power(reportReturn.power)
            .listener(SignGoldDialogListener(reportReturn, listener, activity, adInfo, amount))
            .build().also { it.show() }
    }

    /**
     * Plays the video shown before a reward (data.before); [callback] gets whether it rewarded,
     * false when it could not be shown. [listener] gets every ad event.
     */
    @JvmStatic
    @JvmOverloads
    fun showAd(activity: Activity, data: GoldStatusData, callback: (Boolean) -> Unit, listener: AdListener? = null) {
        AdManager.showAd(activity, data.before ?: "", object : AdListener {
            override fun onNative(placementId: String?, view: View?, ad: Ad?) {
                listener?.onNative(placementId, view, ad)
            }

            override fun onAdShow(placementId: String?, ad: Ad?) {
                listener?.onAdShow(placementId, ad)
            }

            override fun onAdShowFailure(placementId: String?, ad: Ad?) {
                listener?.onAdShowFailure(placementId, ad)
                callback(false)
            }

            override fun onAdClicked(placementId: String?, ad: Ad?) {
                listener?.onAdClicked(placementId, ad)
            }

            override fun onAdRewarded(placementId: String?, ad: Ad?) {
                listener?.onAdRewarded(placementId, ad)
            }

            override fun onAdClosed(placementId: String?, rewarded: Boolean, ad: Ad?) {
                listener?.onAdClosed(placementId, rewarded, ad)
                callback(rewarded)
            }
        })
    }
}
