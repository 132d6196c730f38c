/*
 * Shows the daily sign-in dialog, picks its texts and day rows from the state of a SignData, and
 * sends the sign-in button down one of three reward paths: an ordinary sign-in, a red-packet
 * dialog, or a rewarded video ad followed by a coin reward dialog. A Builder must set the data,
 * listener and source before build(), because build() registers a data listener and fills the
 * views right away. Data changes call initView() again through that listener. The listener and the
 * countdown listener are removed in onDetachedFromWindow(). rewardDialog holds whichever follow-up
 * dialog was opened last, so it can be closed or replaced before another one is shown and closed
 * again by onDestroy().
 */
package com.lanvelia.sign

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.base.custom.Ad
import com.dalnora.AdShowListener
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
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.task.TaskType
import com.lanvelia.utils.TimeUtil
import com.lanvelia.view.SignGoldRewardDialog
import com.module.gamevaluelibrary.data.AwardData
import com.module.library.utils.DensityUtil
import com.module.library.utils.EventBusUtil
import org.json.JSONException

/**
 * 签到dialog
 */
class SignDialog(val activity: FragmentActivity) : Dialog(activity, R.style.money_sdk_no_dim_dialog) {
    /**
     * Passed to OnSignDialogListener.onClose() to say whether the user left from the bottom tip or
     * from the operation button in its wait or end state.
     */
    enum class CloseType {
        GIVE_UP,  // 放弃
        EARN_MORE // 赚更多
    }

    private var dialogView: View
    private var signData: SignData? = null
    var listener: OnSignDialogListener? = null
    // 统计来源，同时作为红包弹窗的统计类型
    private var source = 1
    /**
     * Only read by reportOfferIfNeed(), which skips it while it is null.
     */
    private var ad: Ad? = null
    /**
     * Either a SignRedDialog from showRedDialog() or the dialog returned by RandomCoinTaskHelper;
     * it is replaced whenever a new reward dialog opens.
     */
    private var rewardDialog: Dialog? = null
    /**
     * True while a rewarded video started by showRed() is in flight, so repeated clicks don't
     * start a second ad.
     */
    private var showAd = false

    init {
        // The user can't close the dialog with back or an outside tap, so it closes only through
        // the buttons or dismiss() calls below.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.sdk_dialog_sign, null, false)
        setContentView(dialogView)
        DensityUtil.dp2px(activity, 164f)
        if (window != null) {
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        // Installs a no-op listener in place of any dismiss listener set before this point.
        setOnDismissListener(EmptyDismissListener)
    }

    override fun dismiss() {
        // An exception thrown by the framework dismiss, for example when the window is already
        // gone, ends the call silently.
        try {
            super.dismiss()
        } catch (e: Exception) {
            return
        }
        super.dismiss()
    }

    private fun initView() {
        // Nothing is drawn for null or invalid data, so the layout keeps its inflated defaults.
        val data = signData ?: return
        if (!data.isValid) return
        when (data.getState()) {
            SignInState.SignInEnd -> {
                val content1 = "今天签到次数已用完"
                findViewById<TextView>(R.id.tv_sign_tip).setText(content1)
                // The text is "明天再来最高能领" (8 chars) + maxAmount + "金币" (2 chars), so the span
                // 8..length-2 colours only the amount; with maxAmount 888 it covers indices 8 to
                // 11.
                val content2 = "明天再来最高能领" + data.maxAmount + "金币"
                findViewById<TextView>(R.id.tv_bottom_tip).setText(
                    getSpannableStringBuilder(
                        SpannableStringBuilder(content2), "#FF6E3D", 8, content2.length - 2
                    )
                )
                findViewById<TextView>(R.id.tv_operation).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<TextView>(R.id.tv_operation).setText("赚更多奖励")
            }
            SignInState.CanSignIn -> {
                // Index 7 is the space, so the span 8..12 colours the last four characters.
                val content = "连续签到7天领 神秘大奖"
                findViewById<TextView>(R.id.tv_sign_tip).setText(
                    getSpannableStringBuilder(
                        SpannableStringBuilder(content), "#FE5E04", 8, 12
                    )
                )
                // The prefix "今日可领取" is 5 chars long, so the span starts at 5 and covers as many
                // digits as the count has; a count of 12 colours indices 5 to 7.
                val content1 = "今日可领取" + data.redPacketCount() + "个红包"
                findViewById<TextView>(R.id.tv_operation).setText(
                    getSpannableStringBuilder(
                        SpannableStringBuilder(content1),
                        "#FFE500",
                        5,
                        5 + data.redPacketCount().toString().length
                    )
                )
                findViewById<TextView>(R.id.tv_bottom_tip).setText("不用谢谢！")
            }
            SignInState.SignInWait -> {
                val content = "连续签到7天领 神秘大奖"
                findViewById<TextView>(R.id.tv_sign_tip).setText(
                    getSpannableStringBuilder(
                        SpannableStringBuilder(content), "#FE5E04", 8, 12
                    )
                )
                // Each tick rewrites tv_bottom_tip with the remaining time, replacing the static
                // tip set by the other states.
                data.addCountDownListener(countDownListener)
                findViewById<TextView>(R.id.tv_operation).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<TextView>(R.id.tv_operation).setText("赚更多奖励")
            }
        }
        val list = data.ordinaryRewards
        // Both rows are emptied first because initView() runs again on every data change, and the
        // items would be added twice without this.
        findViewById<LinearLayout>(R.id.ll_sign_days_top).removeAllViews()
        findViewById<LinearLayout>(R.id.ll_sign_days_bottom).removeAllViews()
        for (awardData in list) {
            val day = awardData.day!!
            val group =
                findViewById<LinearLayout>(if (day <= 4) R.id.ll_sign_days_top else R.id.ll_sign_days_bottom)
            SignDayItemView(activity, group, data, awardData.day!!)
        }
        findViewById<TextView>(R.id.tv_bottom_tip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                StatReporter.getInstance()
                    .onEventWithParams("高级签到_点击", "", StatParam("status", "放弃签到"))
                // Only the CanSignIn state closes the dialog here; in the other states the
                // listener still gets GIVE_UP while the dialog stays up.
                if (signData!!.getState() == SignInState.CanSignIn) {
                    dismiss()
                }
                if (listener != null) {
                    listener!!.onClose(CloseType.GIVE_UP)
                }
            }
        })
        findViewById<LinearLayout>(R.id.tv_operation_layout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    LogUtil.d("SignManage", "点击签到按钮")
                    when (signData!!.getState()) {
                        SignInState.SignInWait, SignInState.SignInEnd -> {
                            dismiss()
                            if (listener != null) {
                                listener!!.onClose(CloseType.EARN_MORE)
                            }
                        }
                        // Advanced sign-in opens a red-packet flow; any other sign-in type takes
                        // the ordinary path in the else branch.
                        SignInState.CanSignIn -> if (SignInType.AdvancedSignIn == signData!!.getSignInType()) {
                            StatReporter.getInstance().onEventWithParams("签到_点击", "", StatParam("source", source))
                            StatReporter.getInstance().onEventWithParams("高级签到_点击", "", StatParam("status", "签到"))
                            if (signData!!.isVideoRequired()) {
                                // The first-sign flag defaults to true, so the first video sign-in
                                // plays a rewarded ad through showRed(). showRewardAd() later sets
                                // the flag to false, and after that the red-packet dialog opens in
                                // auto mode.
                                if (SpManager.getInstance()
                                        .getBoolean("key_user_first_sign", true)
                                ) {
                                    showRed()
                                    return
                                }
                                showRedDialog(true)
                            } else {
                                showRedDialog(false)
                            }
                        } else { // 普通签到
                            StatReporter.getInstance().onEventWithParams("签到弹窗_普通签到_点击", "", StatParam("source", source))
                            SignManage.getInstance()
                                .ordinarySignFinish(object : SignManage.SignFinishCallback {
                                    override fun onGameFinish(gameCode: String, awardAmount: Int) {
                                        // With no network the callback does nothing, so no reward
                                        // dialog appears and the button is not re-enabled.
                                        if (!NetworkChecker.isNetworkAvailable(activity)) {
                                            return
                                        }
                                        findViewById<TextView>(R.id.tv_operation).setEnabled(true)
                                        showRewardAd(awardAmount)
                                    }

                                    override fun onFinish() {
                                        if (!NetworkChecker.isNetworkAvailable(activity)) {
                                            return
                                        }
                                        findViewById<TextView>(R.id.tv_operation).setEnabled(true)
                                    }
                                })
                        }
                    }
                }
            })
    }

    /**
     * The listener is lazy so that the same instance is passed to addCountDownListener() in initView() and to
     * removeCountDownListener() in onDetachedFromWindow().
     */
    private val countDownListener: CountDownListener by lazy {
        object : CountDownListener {
            override fun onTick(time: Long) {
                // The time arrives in milliseconds and is cut to whole seconds before formatting;
                // 90500 ms becomes 90 s.
                findViewById<TextView>(R.id.tv_bottom_tip).text =
                    String.format("下次签到倒计时：%s", TimeUtil.formatDuration(time / 1000))
            }
        }
    }
    /**
     * Lazy for the same reason as countDownListener: add and remove must get the same instance.
     */
    private val dataListener: SignActionListener by lazy {
        object : SignActionListener {
            override fun onAction() {
                initView()
            }
        }
    }

    fun onDestroy() {
        // Closes this dialog first and then the follow-up reward dialog; the red dialog is closed
        // through its own dismissRewardDialog().
        dismiss()
        if (rewardDialog == null) return
        if (rewardDialog is SignGoldRewardDialog) {
            (rewardDialog as SignGoldRewardDialog).dismiss()
        } else if (rewardDialog is SignRedDialog) {
            (rewardDialog as SignRedDialog).dismissRewardDialog()
        }
    }

    interface OnSignDialogListener {
        fun onUpdate()
        fun onClose(type: CloseType?)
    }

    private fun showRed() {
        if (showAd) return
        showAd = true
        showRewardVideoAd(activity, AdIdManager.getAdId(ShellPosition.NEWQIANDAO, AdKey.GOJIHONGBAO),
            object : SignRedDialog.AdListener {
                override fun onFailed() {
                    // The flag check makes only the first of the ad callbacks act; a failure
                    // reports ad state 0 to SignManage and closes this dialog.
                    if (showAd) {
                        showAd = false
                        loadAd(0)
                        dismiss()
                    }
                }

                override fun onSuccess() {
                    if (showAd) {
                        // A rewarded close reports ad state 1 and keeps this dialog open until
                        // showRewardAd() dismisses it.
                        showAd = false
                        loadAd(1)
                    }
                }
            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.i("===", "onDetachedFromWindow: " + window!!.decorView)
        // Assumes signData was set through the Builder; it removes the same lazy instances that
        // initView() and bindDataListener() added.
        signData!!.removeCountDownListener(countDownListener)
        signData!!.removeDataListener(dataListener)
    }

    override fun show() {
        // If the window can't be shown, no show statistics are reported.
        try {
            super.show()
        } catch (ignored: Exception) {
            return
        }
        StatReporter.getInstance().onEvent("高级签到_展示", "")
        // The status parameter uses the codes from getStatStatus(); the ordinary-sign event is
        // sent only for sign-in types other than advanced.
        if (signData != null && signData!!.isValid) {
            StatReporter.getInstance().onEventWithParams(
                "签到_展示", "", StatParam("source", source),
                StatParam("status", getStatStatus(signData!!))
            )
            if (signData!!.getSignInType() != SignInType.AdvancedSignIn) {
                StatReporter.getInstance().onEventWithParams(
                    "签到弹窗_普通签到_展示", "",
                    StatParam("source", source)
                )
            }
        }
    }

    private fun bindDataListener() {
        val data = signData ?: return
        // Invalid data gets no listener, so it never triggers initView() later.
        if (data.isValid) {
            data.addDataListener(dataListener)
        }
    }

    private fun showRedDialog(auto: Boolean) {
        // A reward dialog that is still showing is closed before the new one is built, so only one
        // stays on screen.
        if (rewardDialog != null && rewardDialog!!.isShowing) {
            rewardDialog!!.dismiss()
            rewardDialog = null
        }
        val builder = SignRedDialog.Builder(activity)
        builder.setAuto(auto)
        // The dialog's source value doubles as the red dialog's stat type, matching the comment on
        // the field.
        builder.setStatType(source)
        builder.setListener(object : SignRedDialog.OnDialogListener {
            override fun onUpdate() {
                if (listener != null) {
                    listener!!.onUpdate()
                }
            }
        })
        rewardDialog = builder.build()
        rewardDialog!!.show()
        // This dialog closes as soon as the red dialog is up; updates from the red dialog still
        // reach listener through the builder callback.
        dismiss()
    }

    private fun showRewardAd(awardAmount: Int) {
        StatReporter.getInstance().onEvent("高级签到_奖励_展示", "")
        val adInfo = AdInfo()
        adInfo.double_id = AdIdManager.getAdId(ShellPosition.NEWQIANDAO, AdKey.TANKUANGFANBEI)
        val task = Task()
        task.code = "signin"
        val returnData = ReportReturn()
        returnData.umkDouble = false
        returnData.canDouble = false
        returnData.awardAmount = awardAmount
        // The dialog shows the balance after the award, for example 1000 current gold + 50 awarded
        // = 1050.
        returnData.currentAmount = BalanceManager.currentGold() + awardAmount
        // Clearing this flag sends later advanced video sign-ins to showRedDialog(true) instead of
        // the ad path in showRed().
        SpManager.getInstance().putBoolean("key_user_first_sign", false)
        if (rewardDialog != null && rewardDialog!!.isShowing) {
            rewardDialog!!.dismiss()
            rewardDialog = null
        }
        rewardDialog = RandomCoinTaskHelper.showRewardDialog(
            activity,
            task,
            adInfo,
            returnData,
            SignManage.getInstance().getCurrentDay(),
            object : RandomCoinTaskHelper.TaskDialogListener {
                override fun onDoubled(amount: Int) {
                    // Records that a video was watched for doubling before the host is told to
                    // refresh.
                    SpManager.getInstance().putBoolean("key_current_is_seevideo", true)
                    if (listener != null) {
                        listener!!.onUpdate()
                    }
                }

                override fun onAction(action: DialogAction?) {
                    StatReporter.getInstance()
                        .onEventWithParams("高级签到_奖励_点击", "", StatParam("status", "关闭"))
                }

                override fun onAdResult(success: Boolean) {
                    if (!success) return
                    // Only a successful ad result on a day GuidanceHelper marks as auto posts the
                    // scratch task event.
                    if (GuidanceHelper.isTodayAuto) {
                        EventBusUtil.post(TaskType.SCRATCH)
                    }
                }

                override fun onComplete() {}
            })
        // The host is asked to refresh before the doubling result, and again from onDoubled() if
        // doubling happens.
        if (listener != null) {
            listener!!.onUpdate()
        }
        dismiss()
    }

    private fun getSpannableStringBuilder(
        spannableStringBuilder: SpannableStringBuilder,
        color: String,
        start: Int,
        end: Int
    ): SpannableStringBuilder {
        // The builder is changed in place and returned. Color.parseColor throws
        // IllegalArgumentException for a colour string it can't parse. SPAN_EXCLUSIVE_INCLUSIVE
        // makes text inserted at the span's end take the colour.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor(color)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannableStringBuilder
    }

    fun reportOfferIfNeed(activity: Activity, requestCode: Int) {
        // Forwards the activity result to the ad when one is set and to the gold reward dialog
        // when that is the current rewardDialog; a red dialog gets nothing.
        if (ad != null) ad!!.reportOffer(activity, requestCode)
        if (rewardDialog != null && rewardDialog is SignGoldRewardDialog) {
            (rewardDialog as SignGoldRewardDialog).reportOfferIfNeed(activity, requestCode)
        }
    }

    /**
     * @return 0 等待签到 1 签到结束 2 可以签到
     */
    private fun getStatStatus(signData: SignData): Int {
        // Maps each state to the code in the KDoc above, used as the status parameter of the show
        // statistic.
        return when (signData.getState()) {
            SignInState.SignInEnd -> 1
            SignInState.SignInWait -> 0
            SignInState.CanSignIn -> 2
        }
    }

    private fun loadAd(adState: Int) {
        // SignManage gets 0 after a failed or unrewarded ad and 1 after a rewarded one. When it
        // starts the game, the combined sign-in finishes through the same network-checked reward
        // path as the ordinary sign-in.
        SignManage.getInstance().onAdState(adState, object : SignManage.AdStateCallback {
            @Throws(JSONException::class)
            override fun onAdStart(gameCode: String, isAuto: Boolean) {
                SignManage.getInstance().togetherSignFinish(object : SignManage.SignFinishCallback {
                    override fun onGameFinish(gameCode: String, awardAmount: Int) {
                        if (!NetworkChecker.isNetworkAvailable(activity)) {
                            return
                        }
                        findViewById<TextView>(R.id.tv_operation).setEnabled(true)
                        showRewardAd(awardAmount)
                    }

                    override fun onFinish() {
                        if (!NetworkChecker.isNetworkAvailable(activity)) {
                            return
                        }
                        findViewById<TextView>(R.id.tv_operation).setEnabled(true)
                    }
                }, isAuto)
            }

            override fun onAdEnd(gameCode: String, isAuto: Boolean) {}
        })
    }

    private fun showRewardVideoAd(activity: Activity, eventId: String, adListener: SignRedDialog.AdListener) {
        val dialog = LoadingDialog(activity)
        // The largest possible timeout keeps the loading dialog up until an ad callback dismisses
        // it.
        dialog.setTimeout(Int.MAX_VALUE)
        dialog.show()
        StatReporter.getInstance().onEventWithParams(
            "广告_触发所有广告场景",
            "30061", StatParam("event_info", eventId)
        )
        AdManager.showAd(
            activity,
            eventId,
            object : AdShowListener() {
                // Counts Home-key presses during the ad; it is registered only once the ad is
                // showing.
                private val homeReceiver: BroadcastReceiver =
                    object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            StatReporter.getInstance().onEvent("高级签到_广告_Home键_点击", "")
                        }
                    }

                override fun onAdShow(s: String?, ad: Ad?) {
                    StatReporter.getInstance().onEvent("高级签到_广告_展示", "")
                    dialog.dismiss()
                    // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are closed,
                    // such as on a Home press, and each broadcast is reported as a statistic.
                    activity.registerReceiver(
                        homeReceiver,
                        IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    )
                }

                override fun onAdRewarded(eventType: String?, ad: Ad?) {}
                override fun onAdClosed(eventType: String?, isRewarded: Boolean, ad: Ad?) {
                    StatReporter.getInstance().onEvent("高级签到_广告_完成", "")
                    dialog.dismiss()
                    // Only a rewarded close counts as success; closing early goes to onFailed(),
                    // which also dismisses the sign dialog.
                    if (isRewarded) {
                        adListener.onSuccess()
                    } else {
                        adListener.onFailed()
                    }
                    activity.unregisterReceiver(homeReceiver)
                }

                // The receiver was never registered on this path, so nothing is unregistered here.
                override fun onAdShowFailure(eventType: String?, ad: Ad?) {
                    dialog.dismiss()
                    adListener.onFailed()
                }

                override fun onNative(eventType: String?, view: View?, ad: Ad?) {}
                override fun onAdClicked(eventType: String?, ad: Ad?) {}
            })
    }

    object EmptyDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
//ignore
        }
    }

    /**
     * The dialog is created when the Builder is constructed, and setters write straight into it.
     * They must come before build(), because refresh() reads signData at that point.
     */
    class Builder(activity: FragmentActivity) {
        private val dialog = SignDialog(activity)
        fun build(): SignDialog {
            dialog.refresh()
            return dialog
        }

        fun setListener(listener: OnSignDialogListener): Builder {
            dialog.listener = listener
            return this
        }

        fun setSignData(signData: SignData): Builder {
            dialog.signData = signData
            return this
        }

        fun setSource(source: Boolean): Builder {
            // True maps to source 0 and false to 1; without this call the source stays 1.
            dialog.source = if (source) 0 else 1
            return this
        }
    }

    private fun refresh(): SignDialog {
        // The data listener is bound before the first draw, so changes after build() redraw the
        // views through initView().
        bindDataListener()
        initView()
        return this
    }
}
