/*
 * Shows a full-screen, non-cancelable gold reward dialog. It displays the coin amount and the
 * user's balance, an optional "double" or "extra coins" button, a three-second countdown before
 * the close button appears, and an optional native ad at the bottom with a random Lottie
 * animation. The Builder writes fields onto a dialog it creates up front, and build() then runs
 * initListeners and initData, so every setter must be called before build(). Clicks on the double
 * or extra button go to the listener, which later calls onDoubleClickFinish. That call, like the
 * case with no extra button, hands off to a RewardProgressDialog, whose callback dismisses this
 * dialog and reports DialogAction.MORE.
 */
package com.lanvelia.view

import android.annotation.SuppressLint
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
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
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
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.setVisible
import com.module.library.utils.DensityUtil
import java.util.Random

/**
 * The constructor inflates the layout, so views exist before any Builder setter runs; the actual
 * show() is left to the caller.
 */
class NormalGoldRewardDialog(val activity: FragmentActivity) :
    Dialog(activity, R.style.money_sdk_no_dim_dialog) {

    private var continueText: String? = null

    /**
     * Together with power, this decides whether the double button is offered; power is the
     * multiplier shown as "×power" and used in the reported reward value.
     */
    private var showDouble: Boolean = false
    private var power: Int = 0
    /**
     * A positive value here takes precedence over the double button and sets extraBtnType to 2.
     */
    private var extraAmount: Int = 0
    private var adId: String? = null
    private var autoLoadAd: Boolean = false

    private var goldNums: Int = 0
    /**
     * The coin balance shown in my_money and passed to RewardProgressDialog.
     */
    private var currentAmount: Int = 0

    /**
     * The ad's out-of-ad action view, kept so that a click on the ad can hide it.
     */
    private var outActionView: View? = null
    private var extraBtnType = 0 //0:不显示按钮 1:显示翻倍 2:显示更多金币
    /**
     * Stays -1 unless adInfo.dialog_id matches a wheel (3) or scratch-card (1) dialog id in
     * updateExtraReward; it is sent with the click and close stat events.
     */
    private var source: Int = -1
    /**
     * The native ad currently shown; it is destroyed and cleared on dismiss and when the ad
     * reports closed.
     */
    private var ad: Ad? = null
    private var listener: OnNormalGoldRewardDialogListener? = null
    private var task: Task? = null
    /**
     * Set from the ad's close callback and handed to every onDialogClose call.
     */
    private var isShowFake: Boolean = false
    val TAG = NormalGoldRewardDialog::class.java.simpleName

    private val random = Random()

    /**
     * This array and animJsons are indexed by style index minus one, so style 1 maps to element 0
     * and style 0 means no animation.
     */
    private val animFolders = arrayOf(
        "dialog_ad_anim_01",
        "dialog_ad_anim_02",
        "dialog_ad_anim_03"
    )
    private val animJsons = arrayOf(
        "dialog_ad_anim_01.json",
        "dialog_ad_anim_02.json",
        "dialog_ad_anim_03.json"
    )

    private var adInfo: AdInfo? = null

    private var playSound = true
    private var dialogView: View? = null

    init {
        // Back and outside touches are ignored, so the only ways out are the close button,
        // default_btn, an ad click, or the progress dialog callback.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        dialogView = LayoutInflater.from(activity).inflate(R.layout.sdk_dialog_gold_reward, null, false)
        setContentView(dialogView)

        val dpWidth = DensityUtil.dp2px(activity, 164f)

        val window = window
        // The window fills the screen; the visible card is laid out inside the inflated view.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window!!.setWindowAnimations(R.style.dialogWindowAnimScale)
    }

    override fun dismiss() {
        // The ad is destroyed after the window is gone, and the close event is reported on every
        // dismiss, including ones from the progress dialog callback.
        super.dismiss()
        ad?.destroy()
        ad = null

        StatReporter.getInstance().onEventWithParams(
            "弹窗_奖励弹窗_关闭_点击",
            "30020",
            StatParam("event_info", task?.name)
        )
    }

    /**
     * Does nothing unless both adId and adInfo were set; it runs from initData when autoLoadAd is
     * true and may also be called directly.
     */
    fun loadAd() {
        if (adId == null || adInfo == null) {
            return
        }
        val request = AdManager.createNativeRequest(
            R.layout.ad_idiom_native_answer_result,
            null,
            null, false
        )
        AdManager.showAd(
            activity,
            adId!!,
            object : DownloadAppAdListener() {
                override fun getLayoutId(): Int {
                    return R.layout.ad_native_download_app
                }

                override fun onAdClosed(s: String?, fakel: Boolean, ad: Ad?) {
                    super.onAdClosed(s, fakel, ad)
                    // The fake flag is remembered for the next onDialogClose; the container is
                    // cleared and the close button made clickable again.
                    isShowFake = fakel
                    this@NormalGoldRewardDialog.ad?.destroy()
                    this@NormalGoldRewardDialog.ad = null
                    findViewById<RelativeLayout>(R.id.ad_container)?.removeAllViews()
                    findViewById<ImageView>(R.id.close_btn)?.isClickable = true
                }

                override fun onAdShow(s: String?, ad: Ad?) {

                }

                override fun onAdClicked(s: String?, ad: Ad?) {
                    super.onAdClicked(s, ad)
                    // The out-action view is hidden on any click; the dialog itself is cancelled
                    // only for type 2.
                    outActionView?.visibility = View.INVISIBLE
                    // 2: download-type ad
                    if (ad?.interactionType == 2) {
                        cancel()
                    }
                }

                override fun onAdShowFailure(s: String?, ad: Ad?) {

                }

                override fun onNative(s: String?, view: View?, ad: Ad?) {
                    super.onNative(s, view, ad)
                    // With no view there is nothing to place, so the previous ad reference is
                    // kept.
                    if (view == null) {
                        return
                    }
                    this@NormalGoldRewardDialog.ad = ad
                    val convertView = adView!!
                    val adId = adId!!
                    val downloadAppInfo = downloadAppInfo
                    // Puts the ad view into ad_container and then moves top_container so that it
                    // sits above the ad.
                    showBottomAd(convertView, adId, ad, downloadAppInfo?.currentStatus)
                    adjustTopContainer(true)
                }
            },
            request
        )
    }

    @SuppressLint("DefaultLocale")
    fun onDoubleClickFinish() {
        if (extraBtnType == 1) {
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_奖励翻倍/额外奖励_结束_展示", "30199",
                StatParam("source", source), StatParam("type", extraBtnType),
                StatParam("reward_value", goldNums * power))
        } else if (extraBtnType == 2) {
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_奖励翻倍/额外奖励_结束_展示", "30199",
                StatParam("source", source), StatParam("type", extraBtnType),
                StatParam("reward_value", goldNums + extraAmount))
        }
        hideExtraBtn()
        showRewardProgress()
    }

    private fun playMusic() {
        // The player releases itself on completion, so each call creates a fresh one-shot player.
        val mediaPlayer = MediaPlayer.create(context, R.raw.money_sdk_coin_down)
        //获取声音管理器
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        //当前音量除以管理器中的最大音量
        val volume = am?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        val max = am?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
        // Example: volume 5 and max 15 give 1 - 5/16 = 0.6875; a null AudioManager gives 0 and 0,
        // so the result is 1.
        val numV = (1 - volume.toFloat() / (max + 1)).toFloat()
        mediaPlayer.setVolume(numV, numV)//0-1
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    private fun showRewardProgress() {
        LogUtil.debug(
            TAG,
            "showRewardProgress: mGoldNums:$goldNums  mCurrentAmount:$currentAmount"
        )
        // 隐藏弹窗
        window?.decorView?.setVisible(false)
        RewardProgressDialog(goldNums, currentAmount) {
            dismiss()
            listener?.onDialogClose(isShowFake, DialogAction.MORE)
        }.show(activity.supportFragmentManager, null)
    }

    @SuppressLint("SetTextI18n")
    private fun updateExtraReward() {
        // The extra layout replaces the double layout only when there is an extra amount and ads
        // are switched on.
        if (extraAmount > 0 && AdSwitch2.getSwitch(AdSwitch.AD)) {
            findViewById<ConstraintLayout>(R.id.double_reward_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.extra_reward_layout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.extra_reward_layout).visibility = View.GONE
        }
        findViewById<TextView>(R.id.extra_reward).text = "${extraAmount}金币"
        // Precedence: an extra amount gives 2, else showDouble gives 1; if neither holds, the
        // earlier value (0 by default) stays. Turning the ad switch off forces 0 regardless.
        if (extraAmount > 0) {
            extraBtnType = 2
        } else if (showDouble) {
            extraBtnType = 1
        }
        if (!AdSwitch2.getSwitch(AdSwitch.AD)) {
            extraBtnType = 0
        }
        if (adInfo?.dialog_id == AdIdManager.getAdId(ShellPosition.DAZHUANPAN, AdKey.TANKUANG)) {
            source = 3
        } else if (adInfo?.dialog_id == AdIdManager.getAdId(ShellPosition.GUAGUAKA, AdKey.TANKUANG)) {
            source = 1
        }
    }

    override fun show() {
        // Besides the stat events and sound, this starts the countdown from the current
        // unlockTime.
        super.show()
        StatReporter.getInstance().onEventWithParams(
            "弹窗_奖励弹窗_展示", "30018",
            StatParam("event_info", task?.name)
        )
        if (task?.code == "signin") {
            JsonStatReporter.getInstance().onEvent("sign_dialog_show")
        } else if (task?.code == "wxAppJump") {
            JsonStatReporter.getInstance().onEvent("task_fourstep_coingetshow")
        }
        playMusicIfEnabled()
        val countDownWord = unlockTime
        findViewById<TextView>(R.id.count_down).text = countDownWord.toString()
        // The first tick comes after one second; the handler keeps posting until the close button
        // is revealed.
        countDownHandler.sendEmptyMessageDelayed(countDownFlag, 1000L)
    }

    fun hideExtraBtn() {
        // Used after the extra reward is resolved so that neither button can be clicked again.
        findViewById<ConstraintLayout>(R.id.double_reward_layout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.extra_reward_layout).visibility = View.GONE
    }

    private fun playMusicIfEnabled() {
        if (playSound) playMusic()
    }

    /**
     * Order matters: the double button text also refreshes the balance, and updateExtraReward may
     * hide the double layout it just showed.
     */
    private fun initData() {
        setRewardCoins(goldNums)
        updateDoubleButton(showDouble, power)
        updateExtraReward()
        loadAdIfNeeded()
        // Reads as "ads off, or (no extra and no double)". In either case there is no button to
        // press, so the dialog goes straight to the progress dialog.
        if (!AdSwitch2.getSwitch(AdSwitch.AD) || extraAmount <= 0 && !showDouble) {
            showRewardProgress()
        }
    }

    private fun loadAdIfNeeded() {
        if (autoLoadAd) {
            loadAd()
        }
    }

    private fun initListeners() {
        // Both buttons behave the same way here; the difference shows only in the extraBtnType
        // value sent with the stat event.
        findViewById<ConstraintLayout>(R.id.double_reward_layout)?.setOnClickListener {
            listener?.onDoubleClick(this@NormalGoldRewardDialog)
            StatReporter.getInstance().onEventWithParams(
                "弹窗_奖励弹窗_翻倍_点击", "30019",
                StatParam("event_info", task?.name)
            )
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_奖励翻倍/额外奖励_点击", "30197",
                StatParam("source", source), StatParam("type", extraBtnType))
        }
        findViewById<LinearLayout>(R.id.extra_reward_layout).setOnClickListener {
            listener?.onDoubleClick(this@NormalGoldRewardDialog)
            StatReporter.getInstance().onEventWithParams(
                "弹窗_奖励弹窗_翻倍_点击", "30019",
                StatParam("event_info", task?.name)
            )
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_奖励翻倍/额外奖励_点击", "30197",
                StatParam("source", source), StatParam("type", extraBtnType))
        }
        // The close button only becomes visible when the countdown ends.
        findViewById<ImageView>(R.id.close_btn)?.setOnClickListener {
            dismiss()
            StatReporter.getInstance().onEventWithParams(
                "奖励弹窗_关闭_点击", "30198",
                StatParam("source", source), StatParam("type", extraBtnType))
            listener?.onDialogClose(isShowFake, DialogAction.CLOSE)
        }
        // Unlike close, this reports DialogAction.MORE and sends no 30198 event.
        findViewById<TextView>(R.id.default_btn)?.setOnClickListener {
            dismiss()
            listener?.onDialogClose(isShowFake, DialogAction.MORE)
        }
    }

    /**
     * Counts down once per second from 3: show() displays 3, the ticks show 2 and 1, and the third
     * tick hides the counter and reveals the close button.
     */
    var unlockTime = 3
    /**
     * The message code used for the countdown ticks posted to countDownHandler.
     */
    val countDownFlag = 9236
    /**
     * Bound to the main looper, so the view updates in handleMessage run on the UI thread.
     */
    private val countDownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            unlockTime--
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
     * Splits adInfo.dialog_style on commas, keeps the entries that isValidDialogStyle accepts
     * without duplicates, and returns one at random as an Int. For example, "2,3,2" yields
     * ["2","3"] and returns 2 or 3. With no adInfo, an empty style string, or no accepted entries,
     * it returns 0.
     */
    private fun getRandomDialogStyleIndex(): Int {
        return adInfo?.let { info ->
            val styles = info.dialog_style
            val index = mutableListOf<String>()
            if (!TextUtils.isEmpty(styles)) {
                val split = styles!!.split(",")

                split.forEach {
                    if (info.isValidDialogStyle(it) && !index.contains(it)) {
                        index.add(it)
                    }
                }
            }

            if (index.isNotEmpty()) index[random.nextInt(index.size)].toInt() else 0
        } ?: 0
    }

    /**
     * Each setter only stores a value on the dialog; nothing reads those values until build().
     */
    class Builder(activity: FragmentActivity) {
        private val dialog: NormalGoldRewardDialog = NormalGoldRewardDialog(activity)

        fun build(): NormalGoldRewardDialog {
            // Wires the click listeners and fills in the data, then returns the same dialog
            // instance.
            return dialog.initAll()
        }

        fun setContinueText(continueText: String?): Builder {
            dialog.continueText = continueText
            return this@Builder
        }

        fun setShowDouble(showDouble: Boolean): Builder {
            dialog.showDouble = showDouble
            return this@Builder
        }

        fun setCurrentAmount(currentAmount: Int): Builder {
            dialog.currentAmount = currentAmount
            return this@Builder
        }

        fun setGoldNums(goldNums: Int): Builder {
            dialog.goldNums = goldNums
            return this@Builder
        }

        fun setPower(power: Int): Builder {
            dialog.power = power
            return this@Builder
        }

        fun setListener(onNormalGoldRewardDialogListener: OnNormalGoldRewardDialogListener): Builder {
            dialog.listener = onNormalGoldRewardDialogListener
            return this@Builder
        }

        fun setTask(task: Task): Builder {
            dialog.task = task
            return this@Builder
        }

        fun setAutoLoadAd(autoLoadAd: Boolean): Builder {
            dialog.autoLoadAd = autoLoadAd
            return this@Builder
        }

        fun setExtraAmount(extraAmount: Int): Builder {
            dialog.extraAmount = extraAmount
            return this@Builder
        }

        fun setAdId(adId: String?): Builder {
            dialog.adId = adId
            return this@Builder
        }

        fun setAdInfo(adInfo: AdInfo?): Builder {
            dialog.adInfo = adInfo
            return this@Builder
        }
    }

    private fun initAll(): NormalGoldRewardDialog {
        initListeners()
        initData()
        return this
    }

    fun reportOfferIfNeed(activity: Activity, requestCode: Int) {
        // Has no effect when no ad is currently held.
        ad?.reportOffer(activity, requestCode)
    }

    @SuppressLint("DefaultLocale")
    fun setRewardCoins(awardAmount: Int) {
        goldNums = awardAmount

        // Shown as "+" followed by the amount, e.g. 100 becomes "+100"; setTitle writes to the
        // same view and replaces this text.
        findViewById<TextView>(R.id.reward_amount)?.text = "+${goldNums}"
    }


    fun setTitle(title: String) {
        findViewById<TextView>(R.id.reward_amount)?.text = title
    }

    fun setCurrentAmount(currentAmount: Int) {
        this.currentAmount = currentAmount
        // Example: 12345 is shown as "12345 ≈ 1.2345元", using float division by 10000.
        findViewById<TextView>(R.id.my_money).text =
            "$currentAmount ≈ ${currentAmount / 10000f}元"
    }

    @SuppressLint("SetTextI18n")
    private fun updateDoubleButton(show: Boolean, power: Int) {
        if (show && AdSwitch2.getSwitch(AdSwitch.AD)) {
            findViewById<ConstraintLayout>(R.id.double_reward_layout)?.visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.double_reward_layout)?.visibility = View.GONE
        }

        findViewById<TextView>(R.id.double_power).text = "×$power"
        // Also refreshes the balance text from the current field, so updateDoubleButton depends on
        // currentAmount already being set.
        setCurrentAmount(currentAmount)
    }

    interface OnNormalGoldRewardDialogListener {
        fun onDoubleClick(dialog: NormalGoldRewardDialog)
        fun onDialogClose(showFake: Boolean, action: DialogAction)
    }

    private fun showBottomAd(view: View, adId: String, ad: Ad?, status: Int?) {
        // A null download status is passed as 0; the result decides whether the out-action view is
        // visible.
        val isMisClick = AdUtil.isMisclick(adId, AdManager.getAdSource(ad), status ?: 0)
        // Old views are removed first, so repeated onNative calls never stack ads in the
        // container.
        findViewById<RelativeLayout>(R.id.ad_container).removeAllViews()
        findViewById<RelativeLayout>(R.id.ad_container)?.visibility = View.VISIBLE
        outActionView = view.findViewById(R.id.native_ad_out_action)
        if (isMisClick) {
            outActionView?.visibility = View.VISIBLE

        } else {
            outActionView?.visibility = View.INVISIBLE
        }

        // Only ad layouts that contain a lottieLayout get an animation.
        view.findViewById<FrameLayout>(R.id.lottieLayout)?.run {
            addRandomLottieView(this)
        }
        //展示广告
        findViewById<RelativeLayout>(R.id.ad_container).addView(view)
    }

    private fun adjustTopContainer(hasAd: Boolean) {
        val layoutParams = findViewById<ConstraintLayout>(R.id.top_container)?.layoutParams
                as ConstraintLayout.LayoutParams
        // With an ad, top_container is placed between line1 and the ad; without one, it is pinned
        // top and bottom to dialog_parent_layout. In the code shown it is only called with true.
        if (hasAd) {
            layoutParams.bottomToTop = R.id.ad_container
            layoutParams.topToBottom = R.id.line1
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET

        } else {
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams.bottomToBottom = R.id.dialog_parent_layout
            layoutParams.topToTop = layoutParams.bottomToBottom
        }
        findViewById<ConstraintLayout>(R.id.top_container)?.requestLayout()
    }

    private fun addRandomLottieView(container: ViewGroup?) {
        container?.run {
            val lottieAnimationView = LottieAnimationView(this@NormalGoldRewardDialog.context)

            // Height is the dialog width times 698/920 in integer math, multiplied first: a width
            // of 1080 gives 753840 / 920 = 819. If the view has not been laid out yet, its width
            // and therefore this height are 0.
            val layoutParams = FrameLayout.LayoutParams(-1, dialogView!!.width * 698 /920)

            lottieAnimationView.scaleType = ImageView.ScaleType.CENTER_CROP
            val styleIndex = getRandomDialogStyleIndex()

            // Style 0 adds an empty LottieAnimationView without an animation; styles 1 to 3 load
            // the matching asset folder and JSON and loop forever (repeatCount -1).
            if (styleIndex > 0) {
                lottieAnimationView.setImageAssetsFolder(animFolders[styleIndex - 1])
                lottieAnimationView.setAnimation(animJsons[styleIndex - 1])
                lottieAnimationView.repeatCount = -1
                lottieAnimationView.playAnimation()
            }

            container.addView(lottieAnimationView, layoutParams)
        }
    }

}
