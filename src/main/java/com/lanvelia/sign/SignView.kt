/*
 * Drives a sign-in card. initView binds the views and draws it once, and each onResume fetches
 * fresh data through SignManage and draws it again. refreshSignView sets the texts, colors and
 * button action from the current SignInState and rebuilds the day rows from the ordinary rewards.
 * In the signable state the button signs in directly, opens SignRedDialog, or plays a rewarded
 * video through showAd. A finished sign-in ends in showReward, which opens the coin reward dialog.
 * The same lazily created countdown and data listeners are added to SignData and later removed in
 * onDestroy.
 */
package com.lanvelia.sign

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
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
import com.lanvelia.event.CoinEvent
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.GuidanceType
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.utils.TimeUtil
import com.lanvelia.utils.setVisible
import com.lanvelia.view.SignGoldRewardDialog
import com.module.library.utils.DensityUtil
import com.module.library.utils.EventBusUtil
import org.json.JSONException

class SignView(private val activity: FragmentActivity) {
    private var signData: SignData? = null
    var rootView: View? = null
    /**
     * These lateinit views are set only in initView, so refreshSignView must not reach them before
     * initView has run, or it throws UninitializedPropertyAccessException.
     */
    private lateinit var tvSignTip: TextView
    private lateinit var signText: TextView
    private lateinit var tvBottomTip: TextView
    private lateinit var tvOperation: TextView
    private lateinit var llSignDaysTop: LinearLayout
    private lateinit var llSignDaysBottom: LinearLayout
    /**
     * Lazy creation gives one instance, so the object added to SignData is the same one onDestroy
     * removes.
     */
    private val countDownListener by lazy {
        object : CountDownListener {
            override fun onTick(millis: Long) {
                // Milliseconds are cut to whole seconds before formatting, e.g. 90500 ms becomes
                // 90 s.
                tvBottomTip.text = "下次签到倒计时：%s".format(TimeUtil.formatDuration(millis / 1000))
            }

        }
    }
    private val dataListener by lazy {
        object : SignActionListener {
            override fun onAction() {
                refreshSignView()
            }

        }
    }
    /**
     * Gets onUpdate whenever a reward dialog reports a change or a reward is shown.
     */
    var listener: OnSignDialogListener? = null
    private var rewardDialog: Dialog? = null
    /**
     * Set by showAd and cleared by the first ad callback, so a late second callback cannot start
     * another sign-in.
     */
    private var auto: Boolean = false
    /**
     * Sent as the "source" stat parameter and as the SignRedDialog stat type.
     */
    var style = 1

    /**
     * The card is shown only while the data is valid, and only then is the data listener added,
     * which makes later data changes redraw the card.
     */
    fun loadSignData() {
        signData = SignManage.getInstance().mSignData
        val isVisitable = signData?.isValid ?: false
        if (isVisitable) {
            rootView?.let { it.setVisible(true) }
            signData!!.addDataListener(getDataListener())
        } else {
            rootView?.let { it.setVisible(false) }
        }
    }

    fun refreshSignView() {
        signData?.apply {
            if (isValid) {
                signText.text =
                    activity.getString(R.string.money_sdk_signed_days).format(SignManage.getInstance().getCurrentDay())

                // During SignInWait the bottom tip is filled by countdown ticks. The other two
                // states write it directly.
                when (getState()) {
                    SignInState.SignInWait -> {
                        this@SignView.tvSignTip.text = "连续签到7天领神秘大奖"
                        this.addCountDownListener(getCountDownListener())
                        tvOperation.background = activity.getDrawable(R.drawable.bg_red_selector)
                        tvOperation.setTextColor(Color.parseColor("#FFFFFF"))
                        tvOperation.text = "赚更多奖励"
                    }
                    SignInState.CanSignIn -> {
                        this@SignView.tvSignTip.text = "连续签到7天领神秘大奖"
                        tvOperation.text = "普通签到"
                        tvOperation.background = activity.getDrawable(R.drawable.bg_white_boder_red_selector)
                        tvOperation.setTextColor(Color.parseColor("#FF6E3D"))
                        // The advanced-sign-in label replaces the plain one. The span starts after
                        // the five-character prefix "高级签到+", e.g. with amount 50 the text
                        // "高级签到+50金币" has length 9, so "50金币" is tinted.
                        if (SignInType.AdvancedSignIn == getSignInType()) {
                            val amount = getAwardData()!!.amount!!.toInt()
                            val string = "高级签到+%s金币".format(amount)
                            val spannableStringBuilder = SpannableStringBuilder(string)
                            applyColorSpan(spannableStringBuilder, "#FAEE10", 5, string.length)
                            tvOperation.text = spannableStringBuilder
                            tvOperation.background = activity.getDrawable(R.drawable.bg_red_selector)
                            tvOperation.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        tvBottomTip.text = "今日剩余 %s次".format(getRemainingCount())
                    }
                    SignInState.SignInEnd -> {
                        this@SignView.tvSignTip.text = "今天签到次数已用完"
                        // The span starts after the eight-character prefix and stops two
                        // characters before the end, e.g. maxAmount 300 gives length 13 and tints
                        // only "300" at 8..11.
                        val string = "明天再来最高能领%s金币".format(maxAmount)
                        val spannableStringBuilder = SpannableStringBuilder(string)
                        applyColorSpan(spannableStringBuilder, "#FF6E3D", 8, string.length - 2)
                        tvBottomTip.text = spannableStringBuilder
                        tvOperation.background = activity.getDrawable(R.drawable.bg_red_selector)
                        tvOperation.setTextColor(Color.parseColor("#FFFFFF"))
                        tvOperation.text = "赚更多奖励"
                    }
                }
                val awardList = ordinaryRewards
                // Both rows are emptied first so that repeated refreshes do not stack day items.
                // Days up to 4 go to the top row and the rest to the bottom row.
                llSignDaysTop.removeAllViews()
                llSignDaysBottom.removeAllViews()
                for (awardData in awardList) {
                    if (awardData.day!! <= 4)
                        SignDayItemView(activity, llSignDaysTop, this, awardData.day!!)
                    else
                        SignDayItemView(activity, llSignDaysBottom, this, awardData.day!!)
                }
                tvOperation.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        LogUtil.d("SignManage", "点击签到按钮")
                        // The state is read again at click time, because the countdown or other
                        // data changes may have moved it since the card was drawn.
                        when (signData!!.getState()) {
                            SignInState.SignInEnd, SignInState.SignInWait -> {
                                EventBusUtil.post(CoinEvent(0))
                            }
                            SignInState.CanSignIn -> {
                                if (SignInType.AdvancedSignIn == signData!!.getSignInType()) {
                                    StatReporter.getInstance().onEventWithParams("签到_点击", "", StatParam("source", style))
                                    // When a video is required, only a user whose first-sign flag
                                    // is still true (the default) gets the video straight away.
                                    // After showReward clears the flag, SignRedDialog is opened in
                                    // auto mode instead.
                                    if (signData!!.isVideoRequired()) {
                                        if (SpManager.getInstance().getBoolean("key_user_first_sign", true)) {
                                            showAd()
                                        } else {
                                            onShow(true)
                                        }
                                    } else {
                                        onShow(false)
                                    }
                                } else {
                                    StatReporter.getInstance().onEventWithParams("签到弹窗_普通签到_点击", "", StatParam("source", style))
                                    SignManage.getInstance()
                                        .ordinarySignFinish(object : SignManage.SignFinishCallback {
                                            override fun onFinish() {
                                                // With no network the callback returns early, so the
                                                // button stays as it is and no reward dialog
                                                // appears.
                                                if (!NetworkChecker.isNetworkAvailable(getActivity())) {
                                                    return
                                                }
                                                tvOperation.isEnabled = true
                                            }

                                            override fun onGameFinish(gameCode: String, t: Int) {
                                                if (!NetworkChecker.isNetworkAvailable(getActivity())) {
                                                    return
                                                }
                                                tvOperation.isEnabled = true
                                                showReward(t)
                                            }
                                        })
                                }
                            }
                        }
                    }

                })
            }

        }
    }

    fun getActivity(): FragmentActivity {
        return activity
    }

    fun getCountDownListener(): CountDownListener {
        return countDownListener
    }

    fun getDataListener(): SignActionListener {
        return dataListener
    }

    /**
     * Returns the same builder it was given. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the
     * span's end take the color, but not text inserted at its start.
     */
    private fun applyColorSpan(
        spannableStringBuilder: SpannableStringBuilder,
        color: String,
        start: Int,
        end: Int
    ): SpannableStringBuilder {
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableStringBuilder
    }

    /**
     * Without sign-in data there are no listeners to remove.
     */
    fun onDestroy() {
        // Only these two dialog types are closed here, each by its own method. Any other kind of
        // dialog held here is left open.
        rewardDialog?.let {
            if (it is SignGoldRewardDialog) {
                it.dismiss()
            } else if (it is SignRedDialog) {
                it.dismissRewardDialog()
            }
        }
        signData?.removeCountDownListener(getCountDownListener())
        signData?.removeDataListener(getDataListener())
    }

    fun showAd() {
        // Armed before the ad starts so that exactly one of the two callbacks below forwards a
        // result.
        auto = true
        showRewardVideoAd(
            activity,
            AdIdManager.getAdId(
                ShellPosition.NEWQIANDAO,
                AdKey.GOJIHONGBAO
            ), object : SignRedDialog.AdListener {
                override fun onFailed() {
                    if (auto) {
                        auto = false
                        // Both outcomes go on to a sign-in request: 0 after a failed or unrewarded
                        // ad, 1 after a rewarded one.
                        requestRewardVideo(0)
                    }
                }

                override fun onSuccess() {
                    if (auto) {
                        auto = false
                        requestRewardVideo(1)
                    }
                }
            })
    }

    private fun requestRewardVideo(i: Int) {
        SignManage.getInstance().onAdState(i, object : SignManage.AdStateCallback {
            @Throws(JSONException::class)
            override fun onAdStart(gameCode: String, together: Boolean) {
                // The together flag from SignManage is passed through unchanged to
                // togetherSignFinish.
                SignManage.getInstance().togetherSignFinish(object : SignManage.SignFinishCallback {
                    override fun onFinish() {
                        if (!NetworkChecker.isNetworkAvailable(getActivity())) {
                            return
                        }
                        tvOperation.isEnabled = true
                    }

                    override fun onGameFinish(gameCode: String, t: Int) {
                        if (!NetworkChecker.isNetworkAvailable(getActivity())) {
                            return
                        }
                        tvOperation.isEnabled = true
                        showReward(t)
                    }
                }, together)
            }

            override fun onAdEnd(code: String, together: Boolean) {
            }

        })
    }

    private fun showRewardVideoAd(activity: Activity, s: String, listener: SignRedDialog.AdListener) {
        val dialog = LoadingDialog(activity)
        // The timeout is set to the largest Int, which leaves dismissal to SignAdListener on show,
        // close or failure.
        dialog.setTimeout(Int.MAX_VALUE)
        dialog.show()
        StatReporter.getInstance()
            .onEventWithParams(
                "广告_触发所有广告场景",
                "30061",
                StatParam("event_info", s)
            )
        // The stat event is reported before the ad is requested, with the ad id as event_info.
        AdManager.showAd(
            activity, s,
            SignAdListener(dialog, listener)
        )
    }

    /**
     * Views must be bound before loadSignData and refreshSignView run, because both depend on
     * rootView and the lateinit fields.
     */
    fun initView(root: View) {
        this.rootView = root
        tvSignTip = root.findViewById<TextView>(R.id.tv_sign_tip)
        signText = root.findViewById<TextView>(R.id.sign_text)
        tvBottomTip = root.findViewById<TextView>(R.id.tv_bottom_tip)
        tvOperation = root.findViewById<TextView>(R.id.tv_operation)
        llSignDaysTop = root.findViewById<LinearLayout>(R.id.ll_sign_days_top)
        llSignDaysBottom = root.findViewById<LinearLayout>(R.id.ll_sign_days_bottom)
        DensityUtil.dip2px(activity, 164f)
        loadSignData()
        refreshSignView()
    }

    /**
     * Asks SignManage for the sign-in data (fetched at most once a minute) and redraws the card
     * once it is there.
     */
    fun onResume() {
        SignManage.getInstance().requestData(activity, object : SignManage.SignDataCallback {
            // Data is loaded before the redraw so refreshSignView sees the new SignData and its
            // validity.
            override fun onSignDataUpdate(day: Int, state: SignInState) {
                loadSignData()
                refreshSignView()
            }
        }) {}
    }

    interface OnSignDialogListener {
        fun onUpdate()
    }

    fun onShow(isAuto: Boolean) {
        // Any open reward dialog is closed first, so at most one dialog is held in rewardDialog.
        if (rewardDialog != null && rewardDialog!!.isShowing) {
            rewardDialog!!.dismiss()
            rewardDialog = null
        }
        val builder = SignRedDialog.Builder(activity)
        builder.setAuto(isAuto)
        builder.setStatType(style)
        builder.setListener(object : SignRedDialog.OnDialogListener {
            override fun onUpdate() {
                listener?.onUpdate()
            }
        })
        rewardDialog = builder.build()
        rewardDialog!!.show()
    }

    /**
     * Shows the coin reward for t coins as a non-doublable sign-in task and tells the listener.
     */
    private fun showReward(t: Int) {
        val adInfo = AdInfo()
        adInfo.double_id = AdIdManager.getAdId(ShellPosition.NEWQIANDAO, AdKey.TANKUANGFANBEI)
        val task = Task()
        task.code = "signin"
        val reportReturn = ReportReturn()
        reportReturn.umkDouble = false
        reportReturn.canDouble = false
        reportReturn.awardAmount = t
        // The shown balance is worked out locally, e.g. 1000 current gold plus t = 50 gives 1050.
        reportReturn.currentAmount = BalanceManager.currentGold() + t
        // Clearing the first-sign flag sends later video-required advanced sign-ins to
        // SignRedDialog instead of straight to the video.
        SpManager.getInstance().putBoolean("key_user_first_sign", false)
        if (rewardDialog != null && rewardDialog!!.isShowing) {
            rewardDialog!!.dismiss()
            rewardDialog = null
        }
        rewardDialog = RandomCoinTaskHelper.showRewardDialog(activity, task, adInfo, reportReturn, SignManage.getInstance().getCurrentDay(), object : RandomCoinTaskHelper.TaskDialogListener{
            override fun onAction(action: DialogAction?) {

            }

            override fun onComplete() {

            }

            override fun onAdResult(hasGuidance: Boolean) {
                if (!hasGuidance) return
                // The scratch guidance event is posted only when guidance applies and
                // GuidanceHelper marks today as auto.
                if (GuidanceHelper.isTodayAuto) {
                    EventBusUtil.post(GuidanceType.SCRATCH)
                }
            }

            override fun onDoubled(e: Int) {
                SpManager.getInstance().putBoolean("key_current_is_seevideo", true)
                listener?.onUpdate()
            }
        })
        // Called right after the dialog opens, independently of the dialog's own onDoubled update.
        listener?.onUpdate()
    }
}
