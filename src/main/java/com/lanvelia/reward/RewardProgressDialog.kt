/*
 * Shows a non-cancelable reward dialog that converts coin counts to money at 10000 coins per unit
 * and animates progress toward a withdrawal threshold. On view creation it starts a spinning halo
 * and asks BalancePresenter for amount types. BalanceViewCallback takes the first type and turns
 * its thresholdFixed into a coin target. It then calls updateUI with either the myCoin passed in
 * or the gold of an observed BalanceManager balance. updateUI fills the reward and target texts,
 * runs the progress animation and builds the remaining-amount hint, while the positive button
 * dismisses the dialog and then runs onPositive.
 */
package com.lanvelia.reward

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.lanvelia.R
import com.lanvelia.balance.BalanceContract
import com.lanvelia.balance.BalanceManager
import com.lanvelia.balance.BalancePresenter
import com.lanvelia.balance.MyBalance
import com.lanvelia.balance.BalanceView
import com.lanvelia.balance.WithdrawChannel
import com.lanvelia.data.AmountType
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.global.sp.SpManager
import com.module.library.utils.DensityUtil
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * rewardCoin and myCoin are raw coin counts; a null myCoin makes the callback fetch the current
 * balance instead.
 */
class RewardProgressDialog(
    private val rewardCoin: Int,
    private val myCoin: Int? = null,
    private val scene: Scene = Scene.OTHER,
    private val onPositive: () -> Unit
) :
    DialogFragment() {

    /**
     * The scene only chooses which background drawable containerContent gets.
     */
    enum class Scene {
        SIGN, OTHER
    }

    private val logTag: String = RewardProgressDialog::class.java.simpleName
    /**
     * Runs on every dismissal, including the one triggered by the positive button.
     */
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Kept in a field so onDestroyView can cancel it.
     */
    private var progressAnim: ValueAnimator? = null

    /**
     * Built on first access, which needs the view; the first access is start() in onViewCreated,
     * and onPause and onResume run only while the view exists.
     */
    private val haloAnimLazy = lazy {
        ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivHalo), "rotation", 0f, 360f).apply {
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            duration = 6000L
            interpolator = LinearInterpolator()
        }
    }
    private val haloAnimator: ObjectAnimator by haloAnimLazy

    /**
     * Used when the framework recreates the fragment, so rewardCoin, myCoin and onPositive fall
     * back to defaults here.
     */
    constructor() : this(0, 0, Scene.OTHER, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance has lost its constructor arguments and callbacks, so it is closed
        // instead of showing default values.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
        setStyle(STYLE_NORMAL, R.style.rewardDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reward_progress, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The update listener calls requireView, which throws once the view is gone.
        progressAnim?.cancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onPause() {
        super.onPause()
        haloAnimator.pause()
    }

    override fun onResume() {
        super.onResume()
        haloAnimator.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps do not close the dialog; only the positive button or
        // dismiss calls do.
        this.isCancelable = false
        when (scene) {
            Scene.SIGN -> {
                requireView().findViewById<LinearLayout>(R.id.containerContent)
                    .setBackgroundResource(R.drawable.ic_sign_reward_bg)
            }
            Scene.OTHER -> {
                requireView().findViewById<LinearLayout>(R.id.containerContent)
                    .setBackgroundResource(R.drawable.ic_reward_bg)
            }
        }
        haloAnimator.start()

        // A stored value of 0 means no install version was saved, so the current version code is
        // sent in its place.
        val preInstallVersionCode =
            SpManager.getInstance().getInt("install_version", 0)
        val currentVersionCode = DensityUtil.getVersionCode().toString()
        val requestIC = if (preInstallVersionCode == 0) currentVersionCode else {
            preInstallVersionCode.toString()
        }
        BalancePresenter(BalanceViewCallback(this)).getAmountTypes(
            WithdrawChannel.wechatName,
            currentVersionCode,
            DensityUtil.getVersionName(),
            requestIC
        )

        requireView().findViewById<ConstraintLayout>(R.id.btnPositive).setOnClickListener {
            dismiss()
            onPositive()
        }
    }

    /**
     * Must be set before the dialog is dismissed to take effect.
     */
    fun setOnDismiss(callback: () -> Unit) {
        onDismissCallback = callback
    }

    private fun updateUI(moneyTarget: Double, myCoin: Int) {
        val zero = BigDecimal(0)
        val one = BigDecimal(1)
        // Coins are shown as money at 10000 coins per unit
        val ten_thousand = BigDecimal(10000)
        // Cut down to two decimals, and whole values lose their decimals: 30000 coins gives 3.00
        // and then 3, while 12345 gives 1.23.
        val reward = BigDecimal(rewardCoin).divide(ten_thousand, 2, RoundingMode.DOWN)
            ?.let {
                if (it.divideAndRemainder(one)[1].compareTo(zero) == 0) {
                    it.setScale(0, RoundingMode.DOWN)
                } else {
                    it
                }
            }
            ?.let {
                // A reward that rounds down to zero is shown as 0.01
                if (it == BigDecimal(0)) {
                    // For example 50 coins gives 0.00, then 0 after the scale drop, so 0.01 is
                    // shown.
                    BigDecimal(0.01).setScale(2, RoundingMode.DOWN)
                } else {
                    it
                }
            }
        // Both are cut down to two decimals; with myCoin 2000 and target 5000, my is 0.20, target
        // 0.50 and balance 0.30, and balance never goes below 0.
        val my = BigDecimal(myCoin).divide(ten_thousand, 2, RoundingMode.DOWN)
        val target = BigDecimal(moneyTarget).divide(ten_thousand, 2, RoundingMode.DOWN)
        val balance = target.subtract(my).takeIf { it.compareTo(zero) > 0 } ?: zero

        // Computed from raw coins rather than the rounded money values and capped at 1: 2000 of
        // 5000 gives 0.40, while 6000 of 5000 gives 1.
        val progress = BigDecimal(myCoin).divide(BigDecimal(moneyTarget), 2, RoundingMode.DOWN)
            .takeIf { it.compareTo(one) <= 0 } ?: one

        requireView().findViewById<TextView>(R.id.tvReward).text = reward.toString()
        requireView().findViewById<TextView>(R.id.tvTarget).text = target.toString()
        // Moves the Lottie progress from 0 up to the computed fraction over one second.
        progressAnim = ValueAnimator.ofFloat(0f, progress.toFloat()).apply {
            duration = 1000L
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                requireView().findViewById<LottieAnimationView>(R.id.lavProgress).progress =
                    animation.animatedValue as Float
            }
            start()
        }
        requireView().findViewById<TextView>(R.id.tvHint).apply {
            // The first two characters and the text after the number get one color, and the
            // balance starts at index 3 after a space; for 0.30 the number covers indices 3 to 7.
            val spannable = SpannableString("再赚 $balance 全额提现").apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFA999")),
                    0,
                    2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    RelativeSizeSpan(1.2f),
                    3,
                    3 + balance.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(Color.WHITE),
                    3,
                    3 + balance.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFA999")),
                    3 + balance.toString().length,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            text = spannable
        }
    }

    /**
     * Only showAmountTypes acts; the other BalanceView callbacks are left empty.
     */
    class BalanceViewCallback(private val dialog: RewardProgressDialog) : BalanceView {
        override fun setPresenter(presenter: BalanceContract.Presenter?) {

        }

        override fun showWithdrawResult(result: RequestWithdrawResult) {

        }

        override fun showSmallWithdrawalResult(smallwithdrawalsResult: SmallwithdrawalsResult) {

        }

        override fun showAmountTypes(list: List<AmountType>?) {
            // A null or empty list leaves the dialog showing its layout defaults.
            val type = list?.getOrNull(0) ?: return
            // The presenter reply can arrive after the view is destroyed, and updateUI relies on
            // requireView.
            if (dialog.view == null) return
            // Converts the money threshold to coins, for example 0.5 becomes 5000.
            val moneyTarget = type.thresholdFixed * 10000.0
            dialog.myCoin?.let { myCoin ->
                dialog.updateUI(moneyTarget, myCoin)
            } ?: let {
                // Observing with viewLifecycleOwner stops updates when the view is destroyed; each
                // emission reruns updateUI, which restarts the progress animation and replaces
                // progressAnim.
                BalanceManager.updateBalances(false).observe(
                    dialog.viewLifecycleOwner,
                    BalanceAmountObserver(moneyTarget, this)
                )
            }
        }

        class BalanceAmountObserver(
            private val amount: Double,
            private val callback: BalanceViewCallback
        ) :
            Observer<MyBalance> {
            /**
             * The balance's gold is used as the user's coin count.
             */
            override fun onChanged(it: MyBalance) {
                callback.dialog.updateUI(amount, it.gold)
            }
        }
    }
}
