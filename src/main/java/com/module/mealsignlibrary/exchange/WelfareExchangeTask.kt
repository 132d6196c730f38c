/*
 * Runs one WeChat withdrawal from start to end. execute() asks BalancePresenter for the amount
 * types and keeps the first one whose fewFlag is 1 as target. It then checks that WeChat is
 * installed and that a WeChat account is bound; if none is bound, it starts a login and waits on
 * EventBus for the result. After that it may play a reward video and report it through
 * GVPresenter, and finally it asks the server for the withdrawal. The outcome goes to Listener.
 * ON_DESTROY clears the activity and listener and unregisters the subscriber.
 */
package com.module.mealsignlibrary.exchange

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.lanvelia.balance.BalanceContract
import com.lanvelia.balance.BalancePresenter
import com.lanvelia.balance.BalanceView
import com.lanvelia.balance.WithdrawChannel
import com.lanvelia.data.AmountType
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.data.WeChatLoginResult
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.main.LoginHelper
import com.lanvelia.main.WithdrawDetailActivity
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RewardVideoHelper
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.library.utils.DensityUtil
import com.module.mealsignlibrary.R
import com.module.wechatlibrary.WXHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * activity and listener are nullable vars so the destroy observer can drop them. Every later
 * callback reaches them through ?. and becomes a no-op after that.
 */
internal class WelfareExchangeTask(private var activity: Activity?,
                                   private val lifecycleOwner: LifecycleOwner,
                                   private val playAd: Boolean,
                                   private var listener: Listener?) {

    private val tag = "WelfareExchangeTask"

    interface Listener {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * One long-lived instance, so the unregister/register pair in showAmountTypes acts on the same
     * object each time.
     */
    private val wxSubscriber = WxSubscriber()

    private val balancePresenter = BalancePresenter(object : BalanceView {
        override fun showAmountTypes(list: List<AmountType>?) {
            LogUtil.d(tag, "获取提现目标数据：$list")
            // Example: given [fewFlag 0, fewFlag 1 amount 0.3], the second entry becomes target.
            // The let block yields Unit rather than null, so the ?: branch runs only when the list
            // is null or nothing matches.
            list?.firstOrNull {
                it.fewFlag == 1
            }?.apply {
                target = this
            }?.let {
                if (WXHelper.getInstance().run {
                            val iwxApi = api
                            !iwxApi.isWXAppInstalled
                        }) {
                    ToastUtil.show(activity, "您的设备未安装微信客户端")
                    listener?.onFailure()
                    // Leaves showAmountTypes entirely, not just the let block.
                    return
                }

                if (!AccountManager.hasWechatLogin()) {
                    LogUtil.d(tag, "未绑定wx -> 去绑定")
                    // EventBus throws if the same subscriber is registered twice, so any earlier
                    // registration is removed first.
                    EventBus.getDefault().unregister(wxSubscriber)
                    EventBus.getDefault().register(wxSubscriber)
                    LoginHelper.login()
                } else {
                    LogUtil.d(tag, "已绑定wx -> 去体现")
                    playAdOrExchange()
                }
            } ?: run {
                listener?.onFailure()
            }
        }

        override fun showSmallWithdrawalResult(smallwithdrawalsResult: SmallwithdrawalsResult) {}

        override fun setPresenter(presenter: BalanceContract.Presenter?) {}

        override fun showWithdrawResult(requestWithdrawResult: RequestWithdrawResult) {
            LogUtil.d(tag, "提现成功：$requestWithdrawResult")
            // The notification uses the amount from target, not from the response.
            if (requestWithdrawResult.isResultOk) target?.let { notifyWeiXin(it.amount.toString()) }
            listener?.onSuccess()
            activity?.apply {

                ToastUtil.show(this, getText(R.string.money_sdk_wait_for_money));

                requestWithdrawResult.data.let {
                    // Falls back to "0" when the response data or its amount is null.
                    val amount = it?.amount ?: "0"
                    WithdrawDetailActivity.launch(this, "微信", amount, "",true)
                }
            }
        }
    })

    /**
     * Set in showAmountTypes, then read by exchange() and showWithdrawResult.
     */
    private var target: AmountType? = null

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    activity = null
                    listener = null
                    EventBus.getDefault().unregister(wxSubscriber)
                }
            }
        })
    }

    fun execute() {
        // targetVersion is the stored install_version when it is non-zero, otherwise the current
        // versionCode. Example: stored 0 with versionCode 42 gives "42"; stored 37 gives "37".
        val installVersion: Int = SpManager.getInstance().getInt("install_version", 0);
        val versionCode = DensityUtil.getVersionCode();
        val versionName = DensityUtil.getVersionName();
        var targetVersion = versionCode.toString();
        if (installVersion != 0) {
            targetVersion = installVersion.toString();
        }
        balancePresenter.getAmountTypes(WithdrawChannel.wechatName, versionCode.toString(), versionName, targetVersion);
    }

    /**
     * The updateFlag callback continues to exchange(), while saveFlag ends the flow with
     * onFailure.
     */
    private val gvPresenter = GVPresenter(object : GVViewAdapter(){
        override fun updateFlag(gameCode: String, flag: Boolean) {
            super.updateFlag(gameCode, flag)
            LogUtil.d(tag, "上报广告播放状态成功")
            exchange()
        }

        override fun saveFlag(gameCode: String?, flag: Boolean) {
            super.saveFlag(gameCode, flag)
            LogUtil.d(tag, "上报广告播放状态失败")
            listener?.onFailure()
        }

    }, lifecycleOwner)

    private fun playAdOrExchange() {
        // With playAd set, nothing happens if activity is already null.
        if (playAd) {
            LogUtil.d(tag, "播放广告")
            activity?.also {
                RewardVideoHelper().showRewardVideoAd(it, AdIdManager.getAdId(ShellPosition.TIXIANSHENQING)) {
                    LogUtil.d(tag, "播放广告完成->上报广告播放状态")
                    // Here `it` is the ad-completion Boolean, not the activity, and it maps to 1
                    // or 0. The state is reported whichever value arrives.
                    gvPresenter.onAdState("null", if (it) 1 else 0, "rvideo");
                }
            }

        } else {
            exchange()
        }
    }

    private fun exchange() {
        LogUtil.d(tag, "请求服务器提现")
        // Does nothing when no target was chosen.
        target?.let {
            // The amount is sent as a Float; the remaining arguments are fixed.
            balancePresenter.requestWithdrawWx(WithdrawChannel.wechatName, it.amount.toFloat(), null, "0", null);
            // The notification is posted from showWithdrawResult, once the withdrawal succeeds.
            LogUtil.d("WeiXin", "微信提${it.amount} 元")
        }
    }

    /**
     * Handles only the first login result, then unregisters itself. The flow continues only when the
     * bind succeeded.
     */
    inner class WxSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMessageEvent(event: WeChatLoginResult) {
            StatReporter.getInstance().onEventWithParams(
                    "wechat_bind_status",
                    "30187",
                    StatParam("wechat_bind_status", if (event.isResultOk) "1" else "0")
            )
            LogUtil.d("WeiXin", "登录信息: =================$event")
            LogUtil.d(tag, "wx绑定回调:$event")
            EventBus.getDefault().unregister(this)
            if (!event.isResultOk) {
                listener?.onFailure()
                return
            }
            playAdOrExchange()
        }
    }

    /**
     * Posts only while an activity is still held.
     */
    private fun notifyWeiXin(money: String) {
        activity?.also {
            val notifyManager = (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            val builder: NotificationCompat.Builder
            // From API 26 a builder needs a channel; the package name serves as the channel id.
            // Re-creating an existing channel with the same id does not add a second one.
            if (Build.VERSION.SDK_INT >= 26) {
                notifyManager.createNotificationChannel(NotificationChannel(it.packageName,
                        it.getString(R.string.base_app_name), NotificationManager.IMPORTANCE_DEFAULT))
                builder = NotificationCompat.Builder(it, it.packageName)
            } else {
                //noinspection deprecation
                builder = NotificationCompat.Builder(it)
            }
            // Tapping the notification opens the app's launch activity.
            val launchIntent: Intent? = it.packageManager.getLaunchIntentForPackage(GlobalApplication.getApplication().packageName)
            val intent: PendingIntent? = PendingIntent.getActivity(it, 100, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            val notification = builder.setContentTitle(it.getString(R.string.base_app_name))
                    .setContentText("微信到账" + money + "元，继续做任务赚更多！")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(it.resources, R.mipmap.ic_launcher))
                    .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                    .setContentIntent(intent)
                    .setFullScreenIntent(intent, true)
                    .setAutoCancel(true)
                    .build()
            // A fixed id means each new withdrawal notification replaces the previous one instead
            // of stacking.
            notifyManager.notify(1684, notification)
        }
    }

}
