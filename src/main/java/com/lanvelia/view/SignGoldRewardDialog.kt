/*
 * Shows a sign-in reward dialog with the coin amount, sign-in day count, gold progress, optional
 * double or extra-reward buttons and an optional native ad. A Builder writes the private fields,
 * then build() binds click listeners and fills the views from those fields. If ads are switched
 * off, or there is neither an extra amount nor a double offer, the dialog hides itself and hands
 * over to a RewardProgressDialog. show() adds a dimming overlay and a coin-drop animation to the
 * host activity's decor view; dismiss() removes them and destroys any loaded ad.
 */
package com.lanvelia.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.base.custom.Ad
import com.lanvelia.R
import com.lanvelia.abtest.AdUtil
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.AdSwitch
import com.lanvelia.ad.AdSwitch2
import com.lanvelia.ad.downloadapp.DownloadAppAdListener
import com.lanvelia.data.AdInfo
import com.lanvelia.data.Task
import com.lanvelia.global.util.LogUtil
import com.lanvelia.reward.RewardProgressDialog
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.TaskUtil
import com.lanvelia.utils.setVisible
import com.module.library.utils.DensityUtil
import kotlinx.android.synthetic.main.sdk_dialog_sign_gold_reward.*
import java.util.ArrayList
import java.util.Random

/**
 * The dialog cannot be cancelled by back or outside touch, so it closes only through the continue
 * button, an ad click, the progress dialog callback or an explicit dismiss.
 */
@Suppress("SameParameterValue")
class SignGoldRewardDialog(val activity: FragmentActivity) : Dialog(activity, R.style.money_sdk_no_dim_dialog) {

    val TAG = SignGoldRewardDialog::class.java.simpleName

    private var mBackgroundView: View? = null
    private var mAnimationView: LottieAnimationView? = null

    private var mListenerSignGold: OnSignGoldRewardDialogListener? = null
    private var mTask: Task? = null

    private var mContinueText: String? = null
    private var mShowDouble = false
    private var mAdId: String? = null

    private var mIsAutoLoadAd = false

    /**
     * Multiplier shown next to the double button as "×n"; zero or less hides that label.
     */
    private var mPower: Int = 0

    /**
     * Extra coin amount; a positive value with ads switched on makes the extra-reward layout
     * replace the double layout.
     */
    private var mAmountExtra: Int = 0

    private var mGoldNums: Int = 0
    private var mSignDays: Int = 0
    private var mAdInfo: AdInfo? = null

    private var mAd: Ad? = null
    private val mRandom = Random()

    // 当前金币数，用于展示金币进度
    private var mCurrentAmount = 0
    /**
     * Out-action view of the most recent native ad, kept so an ad click can hide it.
     */
    private var outActionView: View? = null

    /**
     * Folder and JSON arrays are paired by index: style n uses the entry at n - 1 in both.
     */
    private val mRandomAnimFolder = arrayOf(
        "dialog_ad_anim_01", "dialog_ad_anim_02", "dialog_ad_anim_03"
    )

    private val mRandomAnimJson = arrayOf(
        "dialog_ad_anim_01.json", "dialog_ad_anim_02.json", "dialog_ad_anim_03.json"
    )

    private var mIsShowFake = true

    private val mDialogView: View

    /**
     * Pixel width of the 164dp progress bar, used to place the current-gold label along it.
     */
    private val mProgressbarWidth: Int

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // The content view is set here, before build(), so the synthetic view references used by
        // initView and initData resolve against this layout.
        mDialogView = LayoutInflater.from(activity)
                .inflate(R.layout.sdk_dialog_sign_gold_reward, null, false)
        setContentView(mDialogView)

        mProgressbarWidth = DensityUtil.dp2px(activity, 164f)

        // Full-screen window so the dialog's own layout controls where the content sits.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setCurrentAmount(currentAmount: Int) {
        mCurrentAmount = currentAmount
    }

    interface OnSignGoldRewardDialogListener {
        fun onDouble(dialog: SignGoldRewardDialog)
        fun onContinue()
    }

    /**
     * Every setter writes straight into the dialog's fields, so it must be called before build(),
     * which reads them once to fill the views.
     */
    class Builder(activity: FragmentActivity) {

        var dialog: SignGoldRewardDialog

        init {
            dialog = SignGoldRewardDialog(activity)
        }

        fun task(signTask: Task): Builder {
            dialog.mTask = signTask
            return this
        }

        fun goldNums(goldNums: Int): Builder {
            dialog.mGoldNums = goldNums
            return this
        }

        fun signDays(signDays: Int): Builder {
            dialog.mSignDays = signDays
            return this
        }

        fun continueText(text: String?): Builder {
            dialog.mContinueText = text
            return this
        }

        fun listener(listener: OnSignGoldRewardDialogListener): Builder {
            dialog.mListenerSignGold = listener
            return this
        }

        fun currentAmount(currentAmount: Int): Builder {
            dialog.mCurrentAmount = currentAmount
            return this
        }

        fun power(power: Int): Builder {
            dialog.mPower = power
            return this
        }

        fun showDouble(showDouble: Boolean): Builder {
            dialog.mShowDouble = showDouble
            return this
        }

        fun adId(adId: String?): Builder {
            dialog.mAdId = adId
            return this
        }

        fun autoLoadAd(autoLoadAd: Boolean): Builder {
            dialog.mIsAutoLoadAd = autoLoadAd
            return this
        }

        fun adInfo(adInfo: AdInfo): Builder {
            dialog.mAdInfo = adInfo
            return this
        }

        fun amountExtra(amountExtra: Int): Builder {
            dialog.mAmountExtra = amountExtra
            return this
        }

        fun build(): SignGoldRewardDialog {
            return dialog.build()
        }
    }

    /**
     * initView must run before initData because initData can call showRewardProgress, whose
     * callback depends on the listener already being set.
     */
    private fun build(): SignGoldRewardDialog {
        initView()
        initData()
        return this
    }

    /**
     * Cleanup and the close event run only after super.dismiss() succeeds; if it throws, the
     * method returns early.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            return
        }

        removeAnimation()
        StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_关闭_点击", "30020",
                StatParam("event_info", mTask?.name))

        // Destroying the ad and clearing mAd makes a later reportOfferIfNeed a no-op.
        mAd?.destroy()
        mAd = null
    }

    fun loadAd() {
        // Loads nothing unless both an ad id and ad info are set, since the bottom-ad styling
        // reads mAdInfo.
        if (mAdId != null && mAdInfo != null) {
            val request = AdManager.createNativeRequest(R.layout.ad_idiom_native_answer_result, null, null, false)
            AdManager.showAd(activity, mAdId!!, object : DownloadAppAdListener() {
                override fun getLayoutId(): Int {
                    return R.layout.ad_native_download_app
                }

                // The ad view is shown only when the callback delivers a non-null view; the ad is
                // kept in mAd for destroy and offer reporting.
                override fun onNative(s: String?, view: View?, ad: Ad?) {
                    super.onNative(s, view, ad)
                    if (view != null) {
                        mAd = ad
                        showBottomAd(adView!!, mAdId!!, ad, downloadAppInfo?.currentStatus)
                    }
                }

                // Clears the ad area and makes the continue button clickable again after the ad
                // closes.
                override fun onAdClosed(s: String?, onlyWeb: Boolean, ad: Ad?) {
                    mAd?.destroy()
                    mAd = null
                    ad_container?.removeAllViews()
                    continue_btn?.isClickable = true

                }

                override fun onAdShow(s: String?, ad: Ad?) {


                }


                override fun onAdClicked(s: String?, ad: Ad?) {
                    super.onAdClicked(s, ad)

                    outActionView?.visibility = View.INVISIBLE
                    // An interaction type of 2 closes this dialog via cancel(), which on a Dialog
                    // also dismisses it.
                    if (ad?.interactionType == 2) {
                        cancel()
                    }
                }

                override fun onAdShowFailure(s: String?, ad: Ad?) {

                }
            }, request)
        }
    }

    /**
     * 需要时自动加载广告
     */
    private fun initDialogAdId() {
        if (mIsAutoLoadAd) loadAd()
    }

    /**
     * 奖励和翻倍按钮点击事件
     */
    private fun initView() {
        // The double and extra buttons share one action: both call onDouble with this dialog and
        // report the same event.
        double_reward_layout?.setOnClickListener {
            mListenerSignGold?.onDouble(this@SignGoldRewardDialog)

            StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_翻倍_点击", "30019",
                    StatParam("event_info", mTask?.name))
        }
        extra_reward_layout.setOnClickListener {
            mListenerSignGold?.onDouble(this@SignGoldRewardDialog)

            StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_翻倍_点击", "30019",
                    StatParam("event_info", mTask?.name))
        }

        // The listener runs before dismiss, so it can still use the dialog's state before the ad
        // is destroyed.
        continue_btn?.setOnClickListener {
            mListenerSignGold?.onContinue()
            dismiss()
        }

    }

    /**
     * 展示当前已经签到了几天了
     *
     * @param mRightContinuousTimes
     */
    fun setSignDays(mRightContinuousTimes: Int) {
        // Only the number of days is written; any surrounding wording comes from the layout.
        congratulations_get_view.text = "$mRightContinuousTimes"
    }

    /**
     * 播放金币下落音效
     */
    private fun playMusic() {
        val mediaPlayer = MediaPlayer.create(context, R.raw.money_sdk_coin_down)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // The effect gets quieter as the music stream gets louder. For example, stream volume 5 of
        // max 15 gives 5 / 16 = 0.3125, so the player volume is 0.6875. With no AudioManager the
        // ratio is 0 / 1 and the player plays at full volume.
        val volume = (audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0).toFloat() / ((audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0) + 1)
        mediaPlayer.setVolume(1 - volume, 1 - volume)
        // Releases the player once the clip ends, because no reference to it is kept.
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    /**
     * 显示金币下落动画
     * 展示自身dialog
     */
    private fun initAnimation() {
        // Overlays are added to the host activity's decor view, not to the dialog window, so
        // removeAnimation must remove them from that same view.
        val decorView = activity.window?.decorView as ViewGroup
        mBackgroundView = View(context)
        mBackgroundView?.setBackgroundColor(Color.parseColor("#4D000000"))
        decorView.addView(mBackgroundView)
        if (mIsShowFake) {
            mAnimationView = LottieAnimationView(context)
            mAnimationView?.imageAssetsFolder = "coin_down_images"
            mAnimationView?.setAnimation("coin_down.json")
            mAnimationView?.playAnimation()
            decorView.addView(mAnimationView)
            // Removes the coin animation after two seconds; errors are ignored because dismiss may
            // already have removed it.
            Handler().postDelayed({
                try {
                    decorView.removeView(mAnimationView)
                } catch (e: Throwable) {

                }

            }, 2000)
            playMusic()
        }

        // Pops the dialog content in by scaling both axes from 0 to 1 over 150 ms.
        val valueAnimatorX = ObjectAnimator.ofFloat(mDialogView, View.SCALE_X,
                0.0f, 1.0f)
        val valueAnimatorY = ObjectAnimator.ofFloat(mDialogView, View.SCALE_Y,
                0.0f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(valueAnimatorX, valueAnimatorY)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 150
        animatorSet.start()
    }

    override fun show() {
        try {
            // If the window cannot be shown, no show events are reported and no overlays are
            // added.
            super.show()
        } catch (e: Exception) {
            return
        }

        StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_展示", "30018",
                StatParam("event_info", mTask?.name))

        StatReporter.getInstance().onEventWithParams("签到_奖励_展示", "30082",
                StatParam("event_info", TaskUtil.signinDays()))
        initAnimation()
    }

    /**
     * 移除背景和金币下落动画
     */
    private fun removeAnimation() {
        // Removing both views lets dismiss clean up whether or not the delayed removal has already
        // run.
        val decorView = activity.window?.decorView as ViewGroup
        decorView.removeView(mBackgroundView)
        decorView.removeView(mAnimationView)
    }

    private fun initData() {
        setRewardCoins(mGoldNums)
        showDoubleButton(mShowDouble, mPower)
        setSignDays(mSignDays)

        initDialogAdId()
        updateAmountExtra()

        // && binds tighter than ||, so the progress dialog appears when ads are off, or when the
        // extra amount is 0 or less and no double is offered. For example, ads on, extra 0 and
        // showDouble false leads to the progress dialog.
        if (!AdSwitch2.getSwitch(AdSwitch.AD) || mAmountExtra <= 0 && !mShowDouble) {
            showRewardProgress()
        }
    }

    private fun showRewardProgress() {
        LogUtil.d(TAG, "showRewardProgress: mGoldNums:" + mGoldNums + "  mCurrentAmount:" + mCurrentAmount)
        // This dialog's window is hidden instead of dismissed, so its overlays stay until the
        // progress dialog's callback calls dismiss.
        window?.decorView?.setVisible(false)

        RewardProgressDialog(mGoldNums, mCurrentAmount, RewardProgressDialog.Scene.SIGN){
            mListenerSignGold?.onContinue()
            dismiss()
        }.show(activity.supportFragmentManager, null)
    }

    /**
     * Hides both reward buttons and switches to the progress dialog.
     */
    fun hideVIew() {
        double_reward_layout.visibility = View.GONE
        extra_reward_layout.visibility = View.GONE

        showRewardProgress()
    }

    private fun updateProgress() {
        val goldNums = mCurrentAmount

        // 更新金币文案
        currentGoldNumTv.text = goldNums.toString() + "金币"
        // The target is always 10000 above the current amount. For example, 5000 coins gives a
        // target of 15000 and progress 5000 * 100 / 15000 = 33, so progress stays below 100.
        val coinsForNext = goldNums + 10000
        goldMoneyTv.text = coinsForNext.toString() + "金币"

        // 更新进度条进度
        val progress = goldNums * 100 / coinsForNext
        goldProgressbar.progress = progress

        // 更新"目前金币"文案位置
        val allParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        allParams.startToStart = 0
        allParams.topToTop = 0
        // The label's left margin follows the progress, so at 33 it sits at 33 percent of
        // mProgressbarWidth.
        allParams.leftMargin = mProgressbarWidth * progress / 100

        currentGoldNumTv.layoutParams = allParams
    }

    private fun updateAmountExtra() {
        // initData runs this after showDoubleButton, so when the extra layout is shown it
        // overrides a visible double layout.
        if (mAmountExtra <= 0 || !AdSwitch2.getSwitch(AdSwitch.AD)) {
            extra_reward_layout.visibility = View.GONE
        } else {
            double_reward_layout.visibility = View.GONE
            extra_reward_layout.visibility = View.VISIBLE
        }
        // The amount text is set even when the layout is hidden.
        extra_reward.text = mAmountExtra.toString() + "金币"
    }

    fun setRewardCoins(awardAmount: Int) {
        mGoldNums = awardAmount
        reward_amount?.text = "+$mGoldNums"
    }

    private fun getRandomDialogStyleIndex(): Int {
        // dialog_style is a comma list. Entries that fail isValidDialogStyle are dropped and
        // duplicates are removed, so each distinct style has an equal chance: "1,3,1" with both
        // valid picks 1 or 3 at 50 percent each.
        mAdInfo?.run {
            val dialogStyles = dialog_style
            val validStyles = ArrayList<String>()
            if (!TextUtils.isEmpty(dialogStyles)) {
                val styles = dialogStyles!!.split(",")
                for (s in styles) {
                    if (isValidDialogStyle(s) && !validStyles.contains(s)) {
                        validStyles.add(s)
                    }
                }
            }
            if (validStyles.isNotEmpty()) {
                val i = mRandom.nextInt(validStyles.size)
                return validStyles[i].toInt()
            }
        }
        // 0 means no style: there is no ad info, the list is empty or no entry is valid.
        return 0
    }

    /**
     * 展示底部广告，在dialog弹窗中部分区域
     */
    private fun showBottomAd(view: View, adId: String, ad: Ad?, currentStatus: Int?) {
        // The misclick result from AdUtil decides whether the ad's out-action view starts visible;
        // a missing download status counts as 0.
        val isMisclick = AdUtil.isMisclick(adId, AdManager.getAdSource(ad), currentStatus ?: 0)
        ad_container.removeAllViews()
        ad_container?.visibility = View.VISIBLE
        val outAction = view.findViewById<View>(R.id.native_ad_out_action)
        outActionView = outAction
        if (isMisclick) {
            outAction?.visibility = View.VISIBLE
        } else {
            outAction?.visibility = View.INVISIBLE

        }

        // The random Lottie background is added only when the ad layout contains a lottieLayout.
        val lottieLayout = view.findViewById<FrameLayout>(R.id.lottieLayout)
        lottieLayout?.let {
            addRandomLottieView(it)
        }

        ad_container.addView(view)
    }

    /**
     * 随机插入一个lottie动画背景
     */
    private fun addRandomLottieView(lottieLayout: ViewGroup?) {
        if (lottieLayout != null) {
            val animationView = LottieAnimationView(context)
            // The height keeps a 698:920 ratio to the dialog's width, e.g. 920 px wide gives 698
            // px. Before layout the width is 0, so the height is 0 too.
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    mDialogView.width * 698 / 920
            )

            animationView.scaleType = ImageView.ScaleType.CENTER_CROP

            // 筛选随机样式的动画样式
            val randomIndex = getRandomDialogStyleIndex()
            // For index 0 the view is still added but has no animation; otherwise it loops
            // forever.
            if (randomIndex > 0) {
                animationView.imageAssetsFolder = mRandomAnimFolder[randomIndex - 1]
                animationView.setAnimation(mRandomAnimJson[randomIndex - 1])
                animationView.repeatCount = -1
                animationView.playAnimation()
            }
            lottieLayout.addView(animationView, params)
        }
    }

    /**
     * 显示翻倍信息
     */
    private fun showDoubleButton(showDouble: Boolean, power: Int?) {

        // The double button needs both the caller's request and the ad switch.
        if (showDouble && AdSwitch2.getSwitch(AdSwitch.AD)) {
            double_reward_layout?.visibility = View.VISIBLE
        } else {
            // 不展示双倍时，隐藏按钮
            double_reward_layout?.visibility = View.GONE
        }

        // 展示倍数信息
        if (power != null) {
            // A power of 0 or less hides the multiplier label.
            if (power > 0) {
                double_power.text = "×$power"
                double_power.visibility = View.VISIBLE
            } else {
                double_power.visibility = View.GONE
            }
        }

        // The progress is refreshed here, so it uses the mCurrentAmount set before build();
        // setCurrentAmount called later does not redraw it.
        updateProgress()
    }

    fun reportOfferIfNeed(activity: Activity, requestCode: Int) {
        // Forwards to the loaded ad; does nothing if no ad was loaded or the dialog was dismissed.
        mAd?.reportOffer(activity, requestCode)
    }
}
