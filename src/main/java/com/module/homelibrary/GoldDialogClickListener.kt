/*
 * Reacts to an ad result from the random coin task dialog by playing the fragment's reward
 * animation and then counting the shown coin total up to the new balance. The amounts come from
 * the report return passed in. The fragment supplies the reward view, the animation and the coin
 * display. The other dialog callbacks do nothing.
 */
package com.module.homelibrary

import android.animation.Animator
import android.animation.ValueAnimator
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.ReportReturn
import com.lanvelia.task.RandomCoinTaskHelper
import com.module.gamevaluelibrary.data.GameValueResult

class GoldDialogClickListener(
        private val reportReturn: ReportReturn,
        private val fragment: HomeStepFragment,
        data: GameValueResult,
        private val rewardTag: String
) : RandomCoinTaskHelper.TaskDialogListener {
    override fun onAction(type: DialogAction?) {

    }

    override fun onComplete() {
    }

    override fun onDoubled(doubleCoin: Int) {

    }

    /**
     * The result flag is not read here. The animation runs whenever the fragment has a reward
     * view, and nothing happens when the reward view is null.
     */
    override fun onAdResult(result: Boolean) {
        val imageView = fragment.rewardView
        if (imageView != null) {
            fragment.startRewardAnimation(imageView, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // The count-up starts only after the reward animation ends, and it is skipped
                    // if the fragment is detached by then.
                    if (fragment.isDetached) return
                    // Counts from the balance before the award to the current one. For example, a
                    // current amount of 1500 with an award of 300 animates 1200 to 1500 over 200
                    // ms.
                    val animator = ValueAnimator.ofInt(reportReturn.currentAmount - reportReturn.awardAmount,
                            reportReturn.currentAmount)
                    animator.duration = 200
                    animator.addUpdateListener { animation ->
                        if (!fragment.isDetached) {
                            // Each frame pushes the intermediate value to the coin display and
                            // then asks the balance manager to update balances.
                            val value = animation?.animatedValue as Int
                            fragment.coinSwitch?.setCoin(value)
                            BalanceManager.updateBalances()
                        }
                    }
                    animator.start()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }
}
