/*
 * Shows a full-screen sign-in red packet that plays two Lottie animations in sequence, then opens
 * a reward video ad when the packet is tapped, or automatically after a timeout. The ad's outcome
 * decides the type passed to SignManage, and the finish callback it triggers shows a gold reward
 * dialog and notifies the listener. Callers build it through Builder, which starts the animations,
 * and then call show(), which creates the auto-open timer. The clicked flag and the timer are the
 * state shared between the animation, click and ad callbacks.
 */
package com.lanvelia.sign

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.base.custom.Ad
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.ad.AdManager
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.dialog.LoadingDialog
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.utils.setVisible
import com.lanvelia.view.SignGoldRewardDialog
import kotlinx.android.synthetic.main.dialog_sign_red.*

class SignRedDialog(val activity: FragmentActivity) :
        Dialog(activity, R.style.money_sdk_no_dim_dialog), View.OnClickListener {

    // Receives onUpdate after the reward dialog is shown and again when the reward is doubled.
    private var listener: OnDialogListener? = null
    private var countDownTimer: CountDownTimer? = null
    // Set on each tap and cleared by the first ad outcome, so loadReward runs at most once per tap
    // even if both a show failure and a close callback arrive.
    private var clicked = false
    // Sent as the "source" stat parameter in the show and click events.
    private var statType: Int = 1
    private var rewardDialog: SignGoldRewardDialog? = null
    // Chooses between togetherSignFinish and advancedSignFinish once the ad state is reported.
    private var auto: Boolean = false


    init {
        // Back presses and outside touches cannot close the dialog, so it leaves the screen only
        // through the ad and reward path.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(LayoutInflater.from(activity)
                .inflate(R.layout.dialog_sign_red, null, false))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    // Swallows any exception from dismissing, since several ad and reward callbacks call this,
    // possibly after the window is already gone.
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ignore: Exception) {

        }
    }

    // Shared by manual taps and by the timer's performClick, so both paths report the click stat
    // and open the same ad.
    override fun onClick(v: View?) {
        clicked = true
        // Stops the auto-open timer so a manual tap is not followed by a second, automatic click.
        countDownTimer?.cancel()
        v?.apply {
            StatReporter.getInstance().onEventWithParams("签到_红包_点击", "", StatParam("source", statType))
        }
        showRewardVideoAd(activity, AdIdManager.getAdId(ShellPosition.NEWQIANDAO, AdKey.GOJIHONGBAO), object : AdListener {
            override fun onFailed() {
                // The dialog is closed on failure too, and the sign-in still proceeds with type 0.
                dismiss()
                if (clicked) {
                    clicked = false
                    loadReward(0)
                }
            }

            override fun onSuccess() {

                if (clicked) {
                    clicked = false
                    loadReward(1)
                }
            }
        })
    }

    // Stops the first animation and the timer so neither fires against a detached view.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        lav1.cancelAnimation()
        countDownTimer?.cancel()
    }

    // If the window cannot be shown, returns before reporting the show stat or creating the timer.
    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            return
        }
        StatReporter.getInstance().onEventWithParams("签到_红包_展示", "", StatParam("source", statType))
        countDownTimer?.cancel()
        // Opens the red packet automatically if the user has not tapped it within 5 seconds
        countDownTimer = object : CountDownTimer(5000, 1000) {
            // The timer is only created here; lav2's onAnimationStart starts it, so the 5 seconds
            // count from when the second animation begins.
            override fun onFinish() {
                lav2.performClick()
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }
    }

    // Closes this dialog and any reward dialog opened by showReward.
    fun dismissRewardDialog() {
        dismiss()
        rewardDialog?.dismiss()
    }

    // The first animation's end starts the second. The second animation's start hides the first,
    // enables tapping and starts the timer, so the packet cannot be tapped before that point.
    private fun playAnimations() {
        lav1.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                lav2.setVisible(true)
                lav2.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        lav2.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                lav1.cancelAnimation()
                lav1.setVisible(false)
                lav2.setOnClickListener(this@SignRedDialog)
                // Stays null, and nothing auto-opens, if show() has not yet run when the second
                // animation starts.
                countDownTimer?.start()
            }
        })
        lav1.playAnimation()
    }

    // Returns this so Builder.build can chain it.
    fun startAnimation(): SignRedDialog {
        playAnimations()
        return this
    }

    // Builds a sign-in reward report that cannot be doubled on its own and shows it through
    // RandomCoinTaskHelper, then updates the listener and closes this dialog.
    private fun showReward(amount: Int) {
        LogUtil.log(SignManage.getInstance().TAG, "准备展示奖励框")
        val ad = AdInfo()
        ad.double_id = AdIdManager.getAdId(ShellPosition.NEWQIANDAO, AdKey.TANKUANGFANBEI)
        val task = Task()
        task.code = "signin"
        val r = ReportReturn()
        r.umkDouble = false
        r.canDouble = false
        r.awardAmount = amount
        // Shows the balance after the award, e.g. 1000 current gold plus an amount of 50 gives
        // 1050.
        r.currentAmount = BalanceManager.currentGold() + amount
        SpManager.getInstance().putBoolean("key_user_first_sign", false)
        rewardDialog = RandomCoinTaskHelper.showRewardDialog(activity, task, ad, r, SignManage.getInstance().getCurrentDay(), object : RandomCoinTaskHelper.TaskDialogListener {
            override fun onAction(action: DialogAction?) {
            }

            override fun onComplete() {
            }

            // Records that the video was watched and lets the listener refresh after doubling.
            override fun onDoubled(coin: Int) {
                SpManager.getInstance().putBoolean("key_current_is_seevideo", true)
                listener?.onUpdate()
            }

            override fun onAdResult(pullUpRedPack: Boolean) {
            }
        })
        listener?.onUpdate()
        dismiss()
    }

    // type is 1 after a successful ad close and 0 after any ad failure; SignManage receives it,
    // and its onAdStart picks the finish call by the auto flag.
    private fun loadReward(type: Int) {
        SignManage.getInstance().onAdState(type, object : SignManage.AdStateCallback {
            override fun onAdStart(gameCode: String, flag: Boolean) {
                if (auto) {
                    SignManage.getInstance().togetherSignFinish(object : SignManage.SignFinishCallback {
                        override fun onFinish() {
                            // With no network the callback returns early, leaving lav1 unchanged
                            // and showing no reward.
                            if (!NetworkChecker.isNetworkAvailable(activity)) return
                            lav1.isEnabled = true
                        }

                        override fun onGameFinish(gameCode: String, amount: Int) {
                            if (!NetworkChecker.isNetworkAvailable(activity)) return
                            lav1.isEnabled = true
                            showReward(amount)
                        }
                    }, flag)
                } else {
                    SignManage.getInstance().advancedSignFinish(object : SignManage.SignFinishCallback {

                        override fun onFinish() {
                            if (!NetworkChecker.isNetworkAvailable(activity)) return
                            lav1.isEnabled = true
                        }

                        override fun onGameFinish(gameCode: String, amount: Int) {
                            if (!NetworkChecker.isNetworkAvailable(activity)) return
                            lav1.isEnabled = true
                            showReward(amount)
                        }
                    }, flag)
                }
            }

            override fun onAdEnd(status: String, isUmp: Boolean) {

            }

        })
    }

    // Shows a loading dialog, then the ad. It maps ad callbacks onto AdListener: show failure
    // gives onFailed, and close gives onSuccess or onFailed depending on its boolean.
    fun showRewardVideoAd(activity: Activity, adId: String, adListener: AdListener) {
        val loadingDialog = LoadingDialog(activity)
        // An effectively endless timeout keeps the loading dialog up until an ad callback
        // dismisses it.
        loadingDialog.setTimeout(Int.MAX_VALUE)
        loadingDialog.show()
        StatReporter.getInstance().onEventWithParams("广告_触发所有广告场景", "30061", StatParam("event_info", adId))
        AdManager.showAd(activity, adId,
                object : com.dalnora.AdListener {
                    override fun onAdRewarded(s: String?, ad: Ad?) {

                    }

                    override fun onAdShow(s: String?, ad: Ad?) {
                        loadingDialog.dismiss()
                        // The red packet closes as soon as the ad is on screen.
                        this@SignRedDialog.dismiss()
                    }

                    override fun onAdShowFailure(s: String?, ad: Ad?) {
                        loadingDialog.dismiss()
                        adListener.onFailed()
                    }

                    override fun onAdClicked(s: String?, ad: Ad?) {

                    }

                    override fun onAdClosed(s: String?, b: Boolean, ad: Ad?) {
                        loadingDialog.dismiss()
                        if (b) {
                            adListener.onSuccess()
                        } else {
                            adListener.onFailed()
                        }
                    }

                    override fun onNative(s: String?, view: View?, ad: Ad?) {

                    }
                })
    }

    // Creates the dialog immediately, so the setters write straight into its fields.
    class Builder(activity: FragmentActivity) {

        private var dialog: SignRedDialog = SignRedDialog(activity)

        fun setListener(onSignInListener: OnDialogListener): Builder {
            dialog.listener = onSignInListener
            return this
        }

        fun setAuto(auto: Boolean): Builder {
            dialog.auto = auto
            return this
        }

        fun setStatType(statType: Int) = apply { dialog.statType = statType }

        /**
         * Starts the animations; the caller still has to call show().
         */
        fun build(): SignRedDialog {
            return dialog
                    .startAnimation()
        }

    }

    // Two-way result of the reward video as used by onClick.
    interface AdListener {

        fun onSuccess()

        fun onFailed()

    }

    interface OnDialogListener {

        fun onUpdate()

    }
}
