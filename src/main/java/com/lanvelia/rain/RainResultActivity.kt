/*
 * Shows the result screen after a red-envelope rain round. initView reads the won amount, game id
 * and break flag from the launching intent, then picks a winning layout with a WeChat withdraw
 * button or a zero-award layout offering an extra coin reward. Each button first plays an ad. When
 * the ad closes, the withdraw path asks the balance presenter for a WeChat withdrawal, and the
 * extra-reward path tells the game-value presenter the game finished. Both presenters hand
 * themselves back through balanceView.setPresenter and gameValueView.setListener, and their
 * answers return through the same two objects. The activity stays on the event bus from initView
 * to onDestroy, so a WeChat login that completes meanwhile can resume the withdrawal.
 */
package com.lanvelia.rain

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.core.app.NotificationCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalnora.AdListener
import com.base.custom.Ad
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.ad.AdManager
import com.lanvelia.balance.BalanceContract
import com.lanvelia.balance.BalanceManager
import com.lanvelia.balance.BalancePresenter
import com.lanvelia.balance.MyBalance
import com.lanvelia.balance.BalanceView
import com.lanvelia.balance.WithdrawChannel
import com.lanvelia.data.AdInfo
import com.lanvelia.data.AmountType
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.data.Task
import com.lanvelia.data.WeChatLoginResult
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.main.LoginHelper
import com.lanvelia.main.WithdrawDetailActivity
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.task.UserFactory
import com.lanvelia.utils.setVisible
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.gamevaluelibrary.GVContractPresenter
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.RainConfig
import com.module.library.utils.EventBusUtil

import kotlinx.android.synthetic.main.activity_rain_result.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@Route(path = "/rainModule/rainModule/RainResultActivity")
class RainResultActivity : BasicActivity(), View.OnClickListener {

    /**
     * Amount won this round, read from the "AwardValue" extra. It is both the withdraw amount and
     * the switch for the layout: 0 selects the no-award screen.
     */
    var awardValue = 0f
    /**
     * Latest gold count pushed by BalanceManager.myBalance; showDialog adds the award to it. It
     * stays 0 until the observer first fires.
     */
    var coinNum = 0
    /**
     * Filled only by gameValueView.setListener; while null, onGameStart and onGameFinish calls are
     * skipped.
     */
    var gameValuePresenter: GVContractPresenter? = null
    /**
     * Holds the dialog returned by RandomCoinTaskHelper.showRewardDialog in showDialog.
     */
    var rewardDialog: NormalGoldRewardDialog? = null
    /**
     * Becomes true on the first withdraw or extra-reward click; after that, back leaves directly
     * instead of showing exit_dialog.
     */
    var hasClickBtn = false
    /**
     * True exactly when awardValue is 0f, set once in initView.
     */
    var isFromAfrica = false
    /**
     * Read from the "IsBreak" extra; picks the rule layout (true) or the ranking list (false), and
     * is reported as "type" 1 or 0.
     */
    var isBreak = false
    /**
     * Filled only when balanceView.setPresenter is called; exchangeToWx does nothing while it is
     * null.
     */
    var balancePresenter: BalanceContract.Presenter? = null
    /**
     * Value of the "GameId" extra, or empty when missing; sent as "source" with every stat event
     * here.
     */
    var gameId = ""

    /**
     * Callback target handed to BalancePresenter in initView; of its result methods only
     * showWithdrawResult acts.
     */
    private val balanceView = object : BalanceView {
        override fun setPresenter(presenter: BalanceContract.Presenter) {
            balancePresenter = presenter
        }

        // Success toasts, opens the withdraw detail screen with the award amount, reports status
        // 1, posts a local notification and closes this screen. Failure reports status 0 and
        // toasts an error.
        override fun showWithdrawResult(result: RequestWithdrawResult) {
            if (result.isResultOk()) {
                ToastUtil.show(this@RainResultActivity,getText(com.lanvelia.R.string.money_sdk_wait_for_money))
                WithdrawDetailActivity.launch(this@RainResultActivity, "微信", awardValue.toString(), "", false)
                StatReporter.getInstance().onEventWithParams(
                    "红包雨排行榜_立即提现_提现情况",
                    "",
                    StatParam("source", gameId),
                    StatParam("status", 1),
                    StatParam("reward_value", awardValue)
                )
                notifyWeiXin(awardValue.toString())
                finish()
            } else {
                StatReporter.getInstance().onEventWithParams(
                    "红包雨排行榜_立即提现_提现情况",
                    "",
                    StatParam("source", gameId),
                    StatParam("status", 0),
                    StatParam("reward_value", awardValue)
                )
                // The server message is the default, so any code outside 20000–20008 is shown
                // unchanged; for example code 20004 is replaced by the money_sdk_get_money_no_gold
                // text.
                var errorMsg = result.msg
                when (result.code) {
                    20000 -> errorMsg =
                        getString(com.lanvelia.R.string.money_sdk_app_withdrawa_quota_is_not_configured)
                    20001 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_no_exit)
                    20002 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_smoll_count_over)
                    20003 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_money_error)
                    20004 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_no_gold)
                    20005 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_type_error)
                    20006 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_error)
                    20007 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_no_exchange_rate)
                    20008 -> errorMsg = getString(com.lanvelia.R.string.money_sdk_get_money_over_today)
                    else -> {
                    }
                }
                ToastUtil.show(this@RainResultActivity, errorMsg)
            }
        }

        override fun showSmallWithdrawalResult(smallwithdrawalsResult: SmallwithdrawalsResult) {
        }

        override fun showAmountTypes(list: List<AmountType>) {}
    }

    /**
     * The close event is always reported, with status 0 for a zero award. The screen only really
     * closes once a main button was clicked; before that the exit dialog is shown and the activity
     * stays.
     */
    override fun onBackClick() {
        StatReporter.getInstance().onEventWithParams(
            "红包雨排行榜_关闭",
            "",
            StatParam("source", gameId),
            StatParam("status", if (awardValue == 0f) 0 else 1)
        )
        if (!hasClickBtn) {
            exit_dialog.setVisible(true)
        } else {
            super.onBackClick()
        }
    }

    // 微信提现
    fun exchangeBtnClick() {
        // Without a login only the login is started; the withdrawal continues later in
        // onMessageEvent when a successful WeChatLoginResult arrives.
        if (!AccountManager.isLoggedIn()) {
            // 判断是否登录，未登录的话先登录
            LoginHelper.login()
        } else {
            exchangeByWatchVideo()
        }
    }

    /**
     * Views are matched by identity against the synthetic layout properties, so each listener set
     * in initView needs a branch here.
     */
    override fun onClick(v: View) {
        when (v) {
            rain_result_back -> {
                onBackClick()
            }

            withdraw_wx -> {
                // Set before the action, so a later back press skips the exit dialog even if the
                // ad or the withdrawal then fails.
                hasClickBtn = true
                exchangeBtnClick()
                StatReporter.getInstance().onEventWithParams(
                    "红包雨排行榜_立即提现",
                    "",
                    StatParam("source", gameId),
                    StatParam("type", if (isBreak) 1 else 0)
                )
            }

            extra_reward_layout -> {
                hasClickBtn = true
                extraRewardClick()
                StatReporter.getInstance().onEventWithParams(
                    "红包雨排行榜_去领奖励",
                    "",
                    StatParam("source", gameId),
                    StatParam("type", if (isBreak) 1 else 0)
                )
            }

            // finish only schedules the close, so the stat report below still runs.
            exit_dialog_exit -> {
                finish()
                StatReporter.getInstance().onEventWithParams(
                    "红包雨排行榜_关闭弹窗_点击确认",
                    "",
                    StatParam("source", gameId)
                )
            }

            exit_dialog_continue -> {
                // hasClickBtn stays false, so the next back press shows the dialog again.
                exit_dialog.setVisible(false)
                StatReporter.getInstance().onEventWithParams(
                    "红包雨排行榜_关闭弹窗_点击取消",
                    "",
                    StatParam("source", gameId)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before initView, whose synthetic view properties look up views in this layout.
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_rain_result)

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBusUtil.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginResult) {
        // Reported for every login result, with "0" for failures; only a successful result goes on
        // to the ad.
        StatReporter.getInstance().onEventWithParams(
            "wechat_bind_status",
            "30187",
            StatParam("wechat_bind_status", if (event.isResultOk()) "1" else "0")
        )
        // This resumes the withdraw flow after a successful LoginHelper.login().
        if (event.isResultOk()) exchangeByWatchVideo()
    }

    fun exchangeByWatchVideo() {
        // Only onAdClosed acts, whatever its loaded flag; the other callbacks are empty, so the
        // withdrawal waits for the close callback.
        val adKey = AdIdManager.getAdId(ShellPosition.HONGBAOYU, AdKey.JIANGLIHOU)
        AdManager.showAd(this, adKey, object : AdListener {
            override fun onAdClicked(adId: String?, ad: Ad?) {
            }

            override fun onAdShowFailure(adId: String?, ad: Ad?) {
            }

            override fun onAdShow(adId: String?, ad: Ad?) {
            }

            override fun onAdRewarded(adId: String?, ad: Ad?) {
            }

            override fun onNative(adId: String?, adView: View?, ad: Ad?) {
            }

            override fun onAdClosed(adId: String?, loaded: Boolean, ad: Ad?) {
                exchangeToWx()
            }
        })
    }

    /**
     * Requests the whole awardValue through the WeChat channel for the red-envelope rain game
     * type; the reply arrives in balanceView.showWithdrawResult.
     */
    fun exchangeToWx() {
        // The safe call makes this a no-op until BalancePresenter has handed itself over through
        // setPresenter.
        balancePresenter?.requestWithdrawWx(
            WithdrawChannel.wechatName,
            awardValue,
            null,
            "1",
            GameTypes.redEnvelopeRainType
        )
        LogUtil.log("WeiXin", "微信提现${awardValue} 元")
    }

    /**
     * Plays the ad for the no-award reward; when it closes, onGameFinish is sent and the answer
     * reaches gameValueView.onFinished, which opens the reward dialog.
     */
    fun extraRewardClick() {
        val adKey = AdIdManager.getAdId(ShellPosition.HONGBAOYU, AdKey.WUJIANGLI)
        AdManager.showAd(this, adKey, object : AdListener {
            override fun onAdClicked(adId: String?, ad: Ad?) {
            }

            override fun onAdShowFailure(adId: String?, ad: Ad?) {
            }

            override fun onAdShow(adId: String?, ad: Ad?) {
            }

            override fun onAdRewarded(adId: String?, ad: Ad?) {
            }

            override fun onNative(adId: String?, adView: View?, ad: Ad?) {
            }

            override fun onAdClosed(adId: String?, loaded: Boolean, ad: Ad?) {
                // Same event payload that initView sends with onGameStart, so start and finish
                // refer to the same event.
                var extData = JSONObject()
                extData.put("eventName", "redEnvelopeRain")
                gameValuePresenter?.onGameFinish(
                    GameTypes.redEnvelopeRainEventType,
                    extData.toString()
                )
            }
        })
    }

    fun initView() {
        // Matched by the unregister in onDestroy.
        EventBusUtil.getInstance().register(this)
        // Sizes the top spacer to the status bar height so content starts below it.
        val rlp = topStatusHeightView.layoutParams
        rlp.height = ScreenUtil.getStatusBarHeight()
        topStatusHeightView.layoutParams = rlp

        // If reading an extra throws, the values read before it are kept and the rest keep their
        // defaults (0f, "", false).
        try {
            awardValue = intent.getFloatExtra("AwardValue", 0f)
            gameId = intent.getStringExtra("GameId") ?: ""
            isBreak = intent.getBooleanExtra("IsBreak",false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isFromAfrica = awardValue == 0f

        rain_result_back.setOnClickListener(this)
        withdraw_wx.setOnClickListener(this)
        extra_reward_layout.setOnClickListener(this)
        exit_dialog_exit.setOnClickListener(this)
        exit_dialog_continue.setOnClickListener(this)

        // The presenters reach this activity only through setPresenter and setListener; this must
        // come before onGameStart below, or gameValuePresenter would still be null there.
        BalancePresenter(balanceView)
        GVPresenter(gameValueView, this@RainResultActivity)

        // 红包抖动
        val animation = ScaleAnimation(
            1f,
            1.1f,
            1f,
            1.1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        // Scales between 1.0 and 1.1 around the view centre, 1000 ms per direction, reversing
        // forever; it is started on whichever button is visible.
        animation.duration = 1000L
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        // Zero award: shows the extra-reward button, starts the game-value event, and the reward
        // amount is filled in later by gameValueView.onResult.
        if (isFromAfrica) {
            result_title.text = "很遗憾，你没有抢到红包"
            result_desc.text = "有额外的小奖励哦，快来领取吧"
            extra_reward_layout.setVisible(true)
            result_tips.setVisible(false)

            var extData = JSONObject()
            extData.put("eventName", "redEnvelopeRain")
            // gameValuePresenter is only assigned through gameValueView.setListener. If it is
            // still null here, the safe call skips onGameStart and the extra-reward amount text
            // is never filled in.
            gameValuePresenter?.onGameStart(
                GameTypes.redEnvelopeRainEventType,
                extData.toString()
            )
            extra_reward_layout.startAnimation(animation)
        } else {
            result_title.text = "恭喜你抢到了" + awardValue + "元"
            // A random integer from 8000 to 9999 divided by 100, so 8523 becomes 85.23; the shown
            // percentage is always between 80.0 and 99.99.
            val userRatio = (8000..9999).random() * 1f / 100
            result_desc.text = "你打败了全国${userRatio}%的用户"
            extra_reward_layout.setVisible(false)
            result_tips.setVisible(true)
            withdraw_wx.startAnimation(animation)
        }

        // Break mode shows the rule layout; otherwise a ranking list of 20 users from UserFactory
        // fills user_list.
        if(isBreak){
            // When getRainConfig returns null, rain_time_desc keeps its layout text.
            RainManager.getRainConfig()?.let {
                loadConfig(it)
            }
            rule_layout.setVisible(true)
            rank_layout.setVisible(false)
            rain_result_title.setVisible(false)
        }else{
            rule_layout.setVisible(false)
            rank_layout.setVisible(true)
            rain_result_title.setVisible(true)
            var userListAdapter = RainResultAdapter()
            var mUserList = UserFactory.randomUserList(20, true)
            userListAdapter.setData(mUserList)
            user_list.adapter = userListAdapter
            user_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }

        // status mirrors isFromAfrica (0 for no award), and type mirrors isBreak.
        StatReporter.getInstance().onEventWithParams(
            "红包雨排行榜_展示",
            "",
            StatParam("source", gameId),
            StatParam("status", if (awardValue == 0f) 0 else 1),
            StatParam("type", if (isBreak) 1 else 0),
            StatParam("reward_value", awardValue)
        )

        // The observer is bound to this activity's lifecycle and keeps coinNum current for
        // showDialog.
        BalanceManager.myBalance.observe(this, object : Observer<MyBalance> {
            override fun onChanged(balance: MyBalance) {
                coinNum = balance.gold
            }
        })
    }

    /**
     * 发送微信到账的通知
     */
    fun notifyWeiXin(money: String) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        var builder: NotificationCompat.Builder? = null

        // On API 26 and later a channel whose id is the package name is created before building;
        // re-creating an existing channel with the same values does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = packageName
            val channelName = getString(com.lanvelia.R.string.base_app_name)
            val notificationChannel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(
                notificationChannel

            )
            builder = NotificationCompat.Builder(this, channelId)

        } else {
            // Before API 26 there are no channels, so the builder takes only the context.
            builder = NotificationCompat.Builder(this)
        }


        // Tapping opens the app's launch activity; FLAG_UPDATE_CURRENT makes a later call with
        // request code 100 update the earlier pending intent instead of adding another.
        val intent = GlobalApplication.getApplication().packageManager
            .getLaunchIntentForPackage(GlobalApplication.getApplication().packageName)
        val pendingIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // The same pending intent serves as content and full-screen intent, and auto-cancel
        // removes the notification once tapped.
        val notificaton = builder?.setContentTitle(getString(R.string.base_app_name))
            ?.setContentText("微信到账${money}元，继续做任务赚更多！")?.setSmallIcon(com.lanvelia.R.mipmap.ic_launcher)
            ?.setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    com.lanvelia.R.mipmap.ic_launcher
                )
            )


            ?.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            ?.setContentIntent(pendingIntent)
            ?.setFullScreenIntent(pendingIntent, true)
            ?.setAutoCancel(true)
            ?.build()

        //create push notification
        notificationManager.notify(1684, notificaton)

    }


    /**
     * Receives the GVPresenter callbacks; each one handles only the red-envelope rain event code.
     */
    var gameValueView = object : GVViewAdapter() {
        override fun onResult(gameCode: String, gameValueResult: GameValueResult) {
            if (gameCode == GameTypes.redEnvelopeRainEventType) {
                // Reads the reward amount from the nested extensions; a missing level makes amount
                // null.
                var amount = gameValueResult.data?.extensions?.gameEvents_LH__redEnvelopeRain?.award?.amount
                extra_reward.text = "${amount}金币"
            }
        }

        // Fires after onGameFinish from extraRewardClick and opens the reward dialog.
        override fun onFinished(gameCode: String, gameValueResult: GameValueResult) {
            if (gameCode == GameTypes.redEnvelopeRainEventType) {
                //领奖弹窗
                showDialog(gameValueResult)
            }
        }

        // The only place gameValuePresenter is set.
        override fun setListener(mPresenter: GVContractPresenter) {
            gameValuePresenter = mPresenter

        }
    }
    /**
     * Formats rain_time_info with the config's timeConfig into rain_time_desc.
     */
    private fun loadConfig(config: RainConfig) {
        config?.let {
            val timeConfig = it.timeConfig
            rain_time_desc.text =
                String.format(resources.getString(R.string.rain_time_info), timeConfig)
        }
    }

    /**
     * Builds a task and a report from the finish result and opens the coin reward dialog; either
     * dialog outcome then closes this screen.
     */
    private fun showDialog(result: GameValueResult) {
        var task = Task()
        task.code = "hongbaoyu"
        task.name = "红包雨"

        var rr = ReportReturn()
        rr.code = task.code
        // Takes the first award's amount: get(0) throws on an empty list, and !! throws when data,
        // the award or its amount is null. Example: coinNum 1200 and award 300 give currentAmount
        // 1500.
        rr.awardAmount = result.data?.awards?.get(0)?.amount!!.toInt()
        rr.currentAmount = coinNum + rr.awardAmount
        // Type 1 allows doubling, type 2 copies amountExtra, and power is copied for any type;
        // without awardExtra the report keeps its defaults.
        result.data?.awardExtra?.let {
            rr.canDouble = it.type == 1
            if (it.type == 2) {
                rr.amountExtra = it.amountExtra
            }
            rr.power = it.power
        }


        // Ad ids for the dialog itself and for its doubling option, both under the HONGBAOYU
        // position.
        val info = AdInfo()
        info.dialog_id = AdIdManager.getAdId(ShellPosition.HONGBAOYU, AdKey.TANKUANG)
        info.double_id = AdIdManager.getAdId(ShellPosition.HONGBAOYU, AdKey.TANKUANGFANBEI)

        rewardDialog = RandomCoinTaskHelper
            .showRewardDialog(this, task, info, rr, object : RandomCoinTaskHelper.TaskDialogListener {

                // Both an ad result and a dialog action close the result screen; doubling and
                // completion take no action here.
                override fun onAdResult(actionDone: Boolean) {
                    finish()
                }

                override fun onDoubled(index: Int) {
                }

                override fun onComplete() {
                }

                override fun onAction(action: DialogAction?) {
                    finish()
                }
            })
    }

    companion object

}
