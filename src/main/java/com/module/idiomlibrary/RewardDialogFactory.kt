/*
 * Picks the answer dialog, shows it and connects its events to one Listener. A right answer builds
 * the gold reward dialog from the report's amounts, and its reward button runs the double-reward
 * flow, which updates that same dialog with the added coins. A wrong answer builds the
 * wrong-answer dialog, which calls the Listener itself.
 */
package com.module.idiomlibrary

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.lanvelia.DialogAction
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportResult
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.task.DoubleRewardManager

/**
 * Shows the answer's dialog: the gold reward dialog for a right answer (double or extra reward
 * through a video), the wrong-answer dialog otherwise.
 */
object RewardDialogFactory {

    interface Listener {
        fun onCoinAdded(number: Int)
        fun onContinueClick(action: DialogAction?)
        /**
         * Both dialogs built here pass true.
         */
        fun onClosed(next: Boolean)
        fun onInterpretationClick(dialog: Dialog)
        fun onCancel()
    }

    fun show(activity: FragmentActivity, adInfo: AdInfo, reportReturn: ReportReturn, isRight: Boolean, listener: Listener): Dialog? {
        val dialog: Dialog = if (isRight) {
            IdiomGoldRewardDialog.Builder(activity)
                .setGoldNums(reportReturn.awardAmount)
                .setPower(reportReturn.power)
                .setCurrentAmount(reportReturn.currentAmount)
                .setRight(true)
                .setAmountExtra(reportReturn.amountExtra)
                .setAdId(adInfo.dialog_id)
                .setAutoLoadAd(true)
                .setAdInfo(adInfo)
                .setListener(object : IdiomGoldRewardDialog.OnNormalGoldRewardDialogListener {
                    override fun onDismiss() {
                        listener.onContinueClick(DialogAction.MORE)
                        listener.onClosed(true)
                    }

                    override fun onRewardClick(dialog: IdiomGoldRewardDialog?) {
                        // Uses the ad info's double id, which is separate from the dialog id used
                        // for the dialog's own ad.
                        DoubleRewardManager.doubleByAmount(activity, adInfo.double_id, object : DoubleRewardManager.DoubleRewardListener {
                            override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                                // A missing result or data counts as 0 extra coins. For example, a
                                // base award of 50 with an extra 50 shows 100, and the current
                                // amount rises by the same 50.
                                val awardAmount = result?.data?.awardAmount ?: 0
                                dialog?.setRewardCoins(reportReturn.awardAmount + awardAmount)
                                dialog?.setCurrentAmount(reportReturn.currentAmount + awardAmount)
                                dialog?.onDoubleClickFinish()
                                // Only the extra is reported; the base amount came from the
                                // report.
                                listener.onCoinAdded(awardAmount)
                            }
                        })
                    }
                })
                .build()
        } else {
            IdiomWrongGoldRewardDialog(activity, adInfo, listener)
        }
        // Shown before it is returned, so the caller gets a dialog that is already on screen; both
        // branches produce one.
        dialog.show()
        return dialog
    }
}
