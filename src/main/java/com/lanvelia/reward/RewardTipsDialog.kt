/*
 * Shows a reward popup that the user cannot cancel, plays a sound, spins a halo once and then
 * closes itself. The halo animation sets its lifetime: it starts in onViewCreated, pauses and
 * resumes with the fragment, and its end dismisses the dialog and runs the caller's callback.
 */
package com.lanvelia.reward

import android.animation.Animator
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.DialogFragment
import com.lanvelia.R
import com.lanvelia.balance.BalanceManager
import kotlinx.android.synthetic.main.dialog_reward_tips.*
import java.math.BigDecimal
import java.math.RoundingMode

class RewardTipsDialog(private val rewardCoin: Int, private val onDismiss: () -> Unit) :
    DialogFragment() {

    /**
     * When the framework recreates the fragment it uses this constructor, which gives 0 coins and
     * a callback that does nothing.
     */
    constructor():this(0, {})

    /**
     * It is lazy because ivHalo exists only after the view is inflated, and it is first touched in
     * onViewCreated. A repeatCount of 0 gives one 3-second turn, so repeatMode has no effect.
     */
    private val haloAnim by lazy {
        ObjectAnimator.ofFloat(ivHalo, "rotation", 0f, 360f).apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = 0
            duration = 3000
            interpolator = LinearInterpolator()
        }
    }
    private var mediaPlayer: MediaPlayer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance lacks the original coin amount and callback, so it closes at once.
        if(savedInstanceState != null){
            dismissAllowingStateLoss()
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.rewardDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reward_tips, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.stop()
        mediaPlayer?.release()
    }

    override fun onPause() {
        super.onPause()
        haloAnim.pause()
    }

    override fun onResume() {
        super.onResume()
        haloAnim.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        mediaPlayer = MediaPlayer.create(requireContext(), R.raw.audio_new_user_tips)
        mediaPlayer?.start()
        haloAnim.start()
        haloAnim.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }
            // This runs after the single rotation, so the dialog closes about 3 seconds after it
            // appears.
            override fun onAnimationEnd(animation: Animator?) {
                dismissAllowingStateLoss()
                onDismiss()
            }
            override fun onAnimationCancel(animation: Animator?) {
            }
            override fun onAnimationStart(animation: Animator?) {
            }

        })
        // Converts coins to cash at 10000 per unit, cut down to two decimals: 12345 gives 1.23,
        // and 10000 gives 1.00, which shows as 1.0 after toFloat.
        val money = BigDecimal(rewardCoin).divide(BigDecimal(10000), 2, RoundingMode.DOWN)
        tvAmount.text =  String.format("%s", money.toFloat()) + "元现金"
        // Both balances shown add this reward on top of BalanceManager's current values.
        tvProperty.text = "我的金币：${BalanceManager.currentGold() + rewardCoin} " + "≈ ${BalanceManager.currentMoney() + money.toFloat()}" + "元"
    }
}
