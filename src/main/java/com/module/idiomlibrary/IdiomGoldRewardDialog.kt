/*
 * Shows a full-screen, non-cancelable gold-coin reward dialog after a quiz answer, with an
 * ad-backed double or extra reward row, a bottom native ad and a close button that appears after a
 * delay. A caller configures it through Builder, whose build() binds the click handlers and then
 * runs initData. initData fills the coin texts, picks which reward row is visible, may request the
 * native ad, and may jump straight to RewardProgressDialog. show() then plays the coin sound and
 * starts a handler countdown that reveals the close button. The Builder fields are shared by the
 * click handlers, the ad callbacks and the stat reports, and dismiss() marks the dialog so that a
 * native ad arriving late is destroyed instead of shown.
 */
package com.module.idiomlibrary

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.base.custom.Ad
import com.lanvelia.abtest.AdUtil
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.AdSwitch
import com.lanvelia.ad.AdSwitch2
import com.lanvelia.ad.downloadapp.DownloadAppAdListener
import com.lanvelia.data.AdInfo
import com.lanvelia.global.util.LogUtil
import com.lanvelia.reward.RewardProgressDialog
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.setVisible
import com.module.library.utils.DensityUtil
import java.util.ArrayList
import java.util.Random

/**
 * Fields must be set through Builder before build(), because setupAndInit reads them once to set
 * up the views.
 */
class IdiomGoldRewardDialog(val activity: FragmentActivity) :
    Dialog(activity, R.style.money_sdk_no_dim_dialog) {

    private var listener: OnNormalGoldRewardDialogListener? = null
    /**
     * Whether the answer was correct; only a correct answer makes the double-reward row visible,
     * and it gives rewardType 1 when there is no extra amount.
     */
    private var isRight = false

    private var power = 0 //双倍转盘发放的倍数
    private var amountExtra = 0 //额外额外奖励发放的金币数
    private var adId: String? = null        //奖励翻倍/额外奖励的广告Id 同信息流
    private var autoLoadAd = false           //自动加载广告
    private var ad: Ad? = null              //当前展示的信息流广告对象
    /**
     * Set by dismiss(); onNative checks it so that an ad loading after the dialog closed is
     * destroyed rather than attached.
     */
    private var dismissed = false
    private var goldNums = 0                   //正确答题获得的金币数
    private var currentAmount = 0            //当前已有的金币数
    private var adInfo: AdInfo? = null      //广告详情信息
    private var outActionView: View? = null  //点击区外点击的按钮
    private var rewardType = 0  //奖励类型；1双倍，2额外奖励
    private var dialogView: View? = null    //dialog总布局view
    /**
     * Message what-code used for every countdown tick; show() sends the first one and the handler
     * re-sends it itself.
     */
    val countDownFlag = 9235
    /**
     * Seconds left before the close button appears; it drops by one per tick, so with the default
     * 3 the button shows about three seconds after show().
     */
    var unlockTime: Int = 3
    private var needSound = true   //是否需要播放音效

    /**
     * Runs on the main looper so it can touch views. Trace with unlockTime 3: the first two ticks
     * set it to 2 and then 1, each updating the text and queueing another tick; the third reaches
     * 0, hides the count, shows close_btn and ends the chain.
     */
    private val countDownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            --unlockTime
            if (unlockTime <= 0) {
                findViewById<TextView>(R.id.count_down).visibility = View.GONE
                findViewById<ImageView>(R.id.close_btn).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.count_down).text = unlockTime.toString()
                sendEmptyMessageDelayed(countDownFlag, 1000)
            }
        }
    }

    /**
     * Inflates the layout once and keeps it in dialogView, whose width later sizes the Lottie
     * view. Cancel and outside touches are disabled, so the dialog closes only through its buttons
     * or ad actions.
     */
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        dialogView = LayoutInflater.from(activity).inflate(
            R.layout.sdk_dialog_gold_reward,
            null,
            false
        )
        setContentView(dialogView!!)
        DensityUtil.dip2px(activity, 164f)

        //全屏
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window!!.setWindowAnimations(R.style.dialogWindowAnimScale)
    }

    /**
     * After super.dismiss() the flag is set and the native ad released, so later callbacks in
     * loadAd see dismissed as true and a null ad.
     */
    override fun dismiss() {
        super.dismiss()
        dismissed = true
        ad?.destroy()
        ad = null
    }

    /**
     * 加载广告
     */
    fun loadAd() {
        // Both an ad id and ad info are needed; without either nothing is requested, and the top
        // container stays centred as applyAdLayout(false) left it.
        if (adId != null && adInfo != null) {
            val adRequest = AdManager
                .createNativeRequest(R.layout.ad_idiom_native_answer_result, null, null, false)
            AdManager.showAd(
                activity,
                adId!!,
                object : DownloadAppAdListener() {
                    override fun getLayoutId(): Int {
                        return R.layout.ad_native_download_app
                    }

                    // Clicking hides the outside action view; an ad whose interactionType is 2
                    // also closes this dialog and notifies the listener, just as the close button
                    // does.
                    override fun onAdClicked(s: String?, ad: Ad?) {
                        super.onAdClicked(s, ad)
                        if (outActionView != null) {
                            outActionView!!.visibility = View.INVISIBLE
                        }
                        if (ad != null && ad.interactionType == 2) {
                            this@IdiomGoldRewardDialog.dismiss()
                            listener?.onDismiss()
                        }
                    }


                    // Releases the ad and empties the container, but the top container keeps the
                    // ad anchoring that applyAdLayout(true) set.
                    override fun onAdClosed(s: String?, b: Boolean, ad: Ad?) {
                        this@IdiomGoldRewardDialog.ad?.destroy()
                        this@IdiomGoldRewardDialog.ad = null
                        findViewById<RelativeLayout>(R.id.ad_container)?.removeAllViews()
                    }

                    override fun onAdShow(s: String?, ad: Ad?) {}
                    override fun onAdShowFailure(s: String?, ad: Ad?) {}
                    // The rendered view is attached only while the dialog is open. The ad is kept
                    // in the field so dismiss() and reportOfferIfNeed can reach it, and the
                    // download status from getDownloadAppInfo() is passed as the action for the
                    // mis-click decision.
                    override fun onNative(s: String?, view: View?, ad: Ad?) {
                        super.onNative(s, view, ad)
                        if (dismissed) {
                            ad?.destroy()
                            return
                        }
                        view?.let {
                            this@IdiomGoldRewardDialog.ad = ad
                            showBottomAd(
                                getAdView()!!,
                                adId!!,
                                ad,
                                getDownloadAppInfo()?.currentStatus
                            )
                            applyAdLayout(true)
                        }
                    }

                }, adRequest
            )
        }
    }

    /**
     * 答题结果页面 上报广告信息
     */
    fun onDoubleClickFinish() {
        // Reports the end event with the value granted: goldNums 20 and power 2 report 40, while
        // goldNums 20 and amountExtra 30 report 50. rewardType 0 reports nothing. Both reward rows
        // are then hidden and the progress dialog takes over.
        if (rewardType == 1) {//双倍
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_奖励翻倍/额外奖励_结束_展示",
                "30199",
                StatParam("source", 2),
                StatParam("type", rewardType),
                StatParam("reward_value", goldNums * power)
            )
        } else if (rewardType == 2) {//额外奖励
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_奖励翻倍/额外奖励_结束_展示",
                "30199",
                StatParam("source", 2),
                StatParam("type", rewardType),
                StatParam("reward_value", goldNums + amountExtra)
            )
        }
        hideExtraBtn()
        showRewardProgress()
    }

    /**
     * 播放答题金币音效
     */
    private fun playCoinSound() {
        // Volume falls as the music stream level rises: stream 10 of max 15 gives 1 - 10/16 =
        // 0.375, and a muted stream gives 1. Without an AudioManager both terms fall back to 0,
        // giving 1. The player releases itself when the clip finishes.
        val mediaPlayer = MediaPlayer.create(context, R.raw.money_sdk_coin_down)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val volume: Float =
            1 - (audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0) / ((audioManager?.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            ) ?: 0) + 1f)
        mediaPlayer.setVolume(volume, volume)
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    private fun showRewardProgress() {
        LogUtil.d(
            TAG,
            "showRewardProgress: mGoldNums:$goldNums  mCurrentAmount:$currentAmount"
        )
        // Hides this dialog's content instead of dismissing it, so the dialog stays alive until
        // the progress dialog's callback dismisses it and reports the close.
        window?.decorView?.setVisible(false)
        RewardProgressDialog(
            goldNums,
            currentAmount
        ) {
            this@IdiomGoldRewardDialog.dismiss()//关闭当前 奖励弹窗
            listener?.onDismiss()
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_关闭_点击", "30198", StatParam(
                    "source",
                    2
                ), StatParam("type", rewardType)
            )
        }.show(activity.supportFragmentManager,null)
    }


    /**
     * Runs after showDoubleButton in initData, so a positive extra amount hides the double row
     * even for a correct answer. rewardType becomes 2 for any extra amount, otherwise 1 for a
     * correct answer, and is forced to 0 when ads are switched off; for example amountExtra 50
     * with a correct answer gives type 2.
     */
    fun updateAmountExtra() {
        if (amountExtra <= 0 || !AdSwitch2.getSwitch(AdSwitch.AD)) {
            findViewById<LinearLayout>(R.id.extra_reward_layout).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.double_reward_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.extra_reward_layout).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.extra_reward).text = "" + amountExtra + "金币"
        //logic score the reward type
        if (amountExtra > 0) {
            rewardType = 2
        } else if (isRight) {
            rewardType = 1
        }

        if (!AdSwitch2.getSwitch(AdSwitch.AD)) {
            rewardType = 0
        }
    }

    /**
     * The countdown starts from the current unlockTime, so any change to unlockTime must come
     * before show(); the first tick arrives one second later.
     */
    override fun show() {
        super.show()
        playSoundIfNeeded()
        findViewById<TextView>(R.id.count_down).text = unlockTime.toString()
        countDownHandler.sendEmptyMessageDelayed(countDownFlag, 1000)
    }

    fun hideExtraBtn() {
        findViewById<ConstraintLayout>(R.id.double_reward_layout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.extra_reward_layout).visibility = View.GONE
    }

    private fun playSoundIfNeeded() {
        if (needSound) {
            playCoinSound()
        }
    }

    /**
     * Order matters: coin text, double row, optional ad request, then extra row and rewardType.
     * When ads are switched off, or there is neither an extra amount nor a correct answer, no
     * reward row is usable and the progress dialog opens at once, still inside build().
     */
    private fun initData() {
        setRewardCoins(goldNums)//用户正确答题获得的金币数量
        showDoubleButton(isRight, power)//奖励翻倍
        loadAdIfNeeded()//加载广告
        updateAmountExtra()
        if (!AdSwitch2.getSwitch(AdSwitch.AD) || amountExtra <= 0 && !isRight) {
            showRewardProgress()
        }
    }

    private fun loadAdIfNeeded() {
        if (autoLoadAd) {
            loadAd()
        }
    }

    /**
     * Starts with the top container centred in its parent until a native ad arrives. The reward
     * rows only notify the listener and report stats, and the listener decides what follows. The
     * close and default buttons both dismiss, notify the listener and report the same close event.
     */
    private fun bindClickListeners() {
        applyAdLayout(false)
        findViewById<ConstraintLayout>(R.id.double_reward_layout)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onRewardClick(this@IdiomGoldRewardDialog)
                // The double row reports the end event with goldNums times power before it reports
                // the click event.
                val rewardValue = goldNums * power
                StatReporter.getInstance().onEventWithParams(
                    "奖励弹窗_奖励翻倍/额外奖励_结束_展示",
                    "30199",
                    StatParam("source", 2),
                    StatParam("type", rewardType),
                    StatParam("reward_value", rewardValue)
                )
                StatReporter.getInstance().onEventWithParams(
                    "奖励弹窗_奖励翻倍/额外奖励_点击", "30197", StatParam(
                        "source",
                        2
                    ), StatParam("type", rewardType)
                )
            }
        })
        findViewById<LinearLayout>(R.id.extra_reward_layout)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onRewardClick(this@IdiomGoldRewardDialog)
                val rewardValue = goldNums + amountExtra
                StatReporter.getInstance().onEventWithParams(
                    "奖励弹窗_奖励翻倍/额外奖励_点击", "30197", StatParam(
                        "source",
                        2
                    ), StatParam("type", rewardType)
                )
            }
        })
        findViewById<ImageView>(R.id.close_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onDismiss()
                StatReporter.getInstance().onEventWithParams(
                    "奖励弹窗_关闭_点击", "30198", StatParam(
                        "source",
                        2
                    ), StatParam("type", rewardType)
                )
            }
        })
        findViewById<TextView>(R.id.default_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onDismiss()
                StatReporter.getInstance().onEventWithParams(
                    "奖励弹窗_关闭_点击", "30198", StatParam(
                        "source",
                        2
                    ), StatParam("type", rewardType)
                )
            }
        })
    }

    val TAG = IdiomGoldRewardDialog::class.java.simpleName

    /**
     * onRewardClick receives this dialog, so the caller can later call onDoubleClickFinish or
     * reportOfferIfNeed on it.
     */
    interface OnNormalGoldRewardDialogListener {
        fun onDismiss()
        fun onRewardClick(dialog: IdiomGoldRewardDialog?)
    }

    private val random = Random()

    /**
     * Splits the comma-separated dialog_style, keeps the distinct entries that adInfo accepts, and
     * picks one at random; "1,3,1" with both accepted yields 1 or 3. It returns 0 when adInfo is
     * null, the string is empty or no entry passes, and that leaves the Lottie view blank.
     */
    private fun getRandomDialogStyleIndex(): Int {
        var dialogStyle = 0
        adInfo?.let {
            val styles = it.dialog_style
            val validStyles = ArrayList<String>()
            if (!TextUtils.isEmpty(styles)) {
                val split = styles!!.split(",")
                for (style in split) {
                    if (it.isValidDialogStyle(style)
                        && !validStyles.contains(style)
                    ) {
                        validStyles.add(style)
                    }
                }
            }
            if (validStyles.isNotEmpty()) {
                val randomIndex = random.nextInt(validStyles.size)
                dialogStyle = validStyles[randomIndex].toInt()
            }
        }
        return dialogStyle
    }

    /**
     * The dialog and its layout are created with the Builder. The setters only store fields, and
     * build() must come last because it reads them all to set up views and possibly load the ad.
     */
    class Builder(activity: FragmentActivity) {
        var dialog: IdiomGoldRewardDialog = IdiomGoldRewardDialog(activity)
        fun setGoldNums(goldNums: Int): Builder {
            dialog.goldNums = goldNums
            return this
        }

        fun setPower(power: Int): Builder {
            dialog.power = power
            return this
        }

        fun setCurrentAmount(currentAmount: Int): Builder {
            dialog.currentAmount = currentAmount
            return this
        }

        fun setListener(listener: OnNormalGoldRewardDialogListener): Builder {
            dialog.listener = listener
            return this
        }

        fun setRight(right: Boolean): Builder {
            dialog.isRight = right
            return this
        }

        fun setAmountExtra(amountExtra: Int): Builder {
            dialog.amountExtra = amountExtra
            return this
        }

        fun setAdId(adId: String?): Builder {
            dialog.adId = adId
            return this
        }

        fun setAutoLoadAd(autoLoadAd: Boolean): Builder {
            dialog.autoLoadAd = autoLoadAd
            return this
        }

        fun setAdInfo(adInfo: AdInfo?): Builder {
            dialog.adInfo = adInfo
            return this
        }

        fun build(): IdiomGoldRewardDialog {
            dialog.setupAndInit()
            return dialog
        }
    }

    private fun setupAndInit(): IdiomGoldRewardDialog {
        bindClickListeners()
        initData()
        return this
    }


    /**
     * Also updates the plus label, so 20 shows "+20". The new goldNums feeds later stat values and
     * the progress dialog.
     */
    fun setRewardCoins(awardAmount: Int) {
        this.goldNums = awardAmount
        findViewById<TextView>(R.id.reward_amount)?.text = "+" + this.goldNums
    }

    /**
     * Only stores the value; the my_money label filled in showDoubleButton is not refreshed.
     */
    fun setCurrentAmount(currentAmount: Int) {
        this.currentAmount = currentAmount
    }

    /**
     * Forwards to the ad currently shown, if any; after dismiss() or onAdClosed the ad is null and
     * nothing happens.
     */
    fun reportOfferIfNeed(activity: Activity, requestCode: Int) {
        ad?.reportOffer(activity, requestCode)
    }

    /**
     * With true, the top container is pinned between line1 and the ad container. With false, those
     * constraints are cleared and its top and bottom are pinned to the parent layout, centring it.
     * Each branch unsets the other pair so the two sets never combine.
     */
    private fun applyAdLayout(show: Boolean) {
        val params =
            findViewById<ConstraintLayout>(R.id.top_container)?.layoutParams as ConstraintLayout.LayoutParams
        if (show) {
            params.bottomToTop = com.lanvelia.R.id.ad_container
            params.topToBottom = com.lanvelia.R.id.line1
            params.topToTop = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        } else {
            params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
            params.topToTop = com.lanvelia.R.id.dialog_parent_layout //parent
            params.bottomToBottom = com.lanvelia.R.id.dialog_parent_layout //parent
        }
        findViewById<ConstraintLayout>(R.id.top_container)?.requestLayout()
    }

    /**
     * The double row shows only for a correct answer with ads switched on. It also fills the power
     * label and the balance, so currentAmount 25000 shows "25000 ≈ 2.5元".
     */
    private fun showDoubleButton(righted: Boolean, power: Int) {
        if (!righted || !AdSwitch2.getSwitch(AdSwitch.AD)) {
            findViewById<ConstraintLayout>(R.id.double_reward_layout)?.visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.double_reward_layout)?.visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.double_power).text = "×$power"
        findViewById<TextView>(R.id.my_money).text =
            "$currentAmount ≈ ${(currentAmount / 10000f)}元"
    }

    /**
     * Replaces any earlier ad view in the container. AdUtil.isMisclick, given the ad id, its
     * source and the action (0 when null), decides whether the view's outside action button starts
     * visible.
     */
    private fun showBottomAd(v: View, adId: String, ad: Ad?, action: Int?) {
        val isMisClick: Boolean =
            AdUtil.isMisclick(adId, AdManager.getAdSource(ad), action ?: 0)
        findViewById<RelativeLayout>(R.id.ad_container).removeAllViews()

        findViewById<RelativeLayout>(R.id.ad_container)?.visibility = View.VISIBLE
        outActionView = v.findViewById(R.id.native_ad_out_action)
        if (isMisClick) {
            outActionView?.visibility = View.VISIBLE
        } else {
            outActionView?.visibility = View.INVISIBLE
        }

        v.findViewById<FrameLayout>(R.id.lottieLayout)?.let {
            addRandomLottieView(it)
        }

        findViewById<RelativeLayout>(R.id.ad_container).addView(v)
    }

    private val randomAnimFolders = arrayOf(
        "dialog_ad_anim_01",
        "dialog_ad_anim_02",
        "dialog_ad_anim_03"
    )
    private val randomAnimJsons = arrayOf(
        "dialog_ad_anim_01.json",
        "dialog_ad_anim_02.json",
        "dialog_ad_anim_03.json"
    )

    /**
     * Height keeps a 920 to 698 ratio to the dialog view's width, so width 920 gives 698 and width
     * 460 gives 349. A style of N plays folder and JSON entry N-1 in an endless loop; style 0
     * still adds an empty view of that size.
     */
    private fun addRandomLottieView(rootView: ViewGroup?) {
        if (rootView != null) {
            val view = LottieAnimationView(context)
            val width = dialogView!!.width
            val height = width * 698 / 920
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            view.scaleType = ImageView.ScaleType.CENTER_CROP

            val dialogStyle = getRandomDialogStyleIndex()
            if (dialogStyle > 0) {
                val indexIdx = dialogStyle - 1

                val imageAssetsFolder = randomAnimFolders[indexIdx]
                val animationJsonFileName = randomAnimJsons[indexIdx]
                view.imageAssetsFolder = imageAssetsFolder
                view.setAnimation(animationJsonFileName)
                view.repeatCount = ValueAnimator.INFINITE
                view.playAnimation()
            }
            rootView.addView(view, layoutParams)
        }
    }

}
