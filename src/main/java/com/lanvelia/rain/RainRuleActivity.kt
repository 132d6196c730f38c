/*
 * Shows the rain rules screen in one of two modes, chosen by the "GameBegin" extra. In the first
 * mode, a 10-second countdown finishes the activity and navigates to RainChatActivity. In the
 * second, the screen offers WeChat binding and counts down the seconds left until the rain. One
 * main-thread Handler runs both countdowns: message 123 drives tick and message 352 drives
 * rainTick. Rain config is reloaded on resume and whenever an EventBus RainConfigChangeEvent
 * arrives. The EventBus registration made in initView is released in onDestroy, which also clears
 * the pending countdown messages.
 */
package com.lanvelia.rain

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.data.WeChatLoginResult
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.DateUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.main.LoginHelper
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.setVisible
import com.module.gamevaluelibrary.data.RainConfig
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.EventBusUtil
import kotlinx.android.synthetic.main.rain_rule_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/rainModule/rainModule/RainRuleActivity")
public class RainRuleActivity : BasicActivity(), View.OnClickListener {

    /**
     * Refreshed from AccountManager in updateView and on each login result. It makes the rain
     * countdown layout and the bind button mutually exclusive.
     */
    var isWeChatBind = false

    /**
     * The 10-second start countdown (message 123).
     */
    private var tick = 0

    /**
     * The seconds left before the rain (message 352).
     */
    private var rainTick = 0

    override fun getCustomTheme(): Int {
        return R.style.TranslucentTheme
    }

    private fun initView() {
        // 适配状态栏
        val params = topStatusHeightView.layoutParams as ViewGroup.LayoutParams
        // Sizes the spacer view to the status bar height, so the content starts below the status
        // bar under the translucent theme.
        params.height = ScreenUtil.getStatusBarHeight()
        topStatusHeightView.layoutParams = params

        updateView(intent)

        // Paired with the unregister in onDestroy; both event subscribers below depend on this
        // registration.
        EventBusUtil.getInstance().register(this)
    }

    override fun onClick(v: View?) {
        when (v) {

            // The when branches compare the clicked view by identity against the layout's
            // synthetic view references.
            back -> {
                StatReporter.getInstance().onEvent("红包雨规则_点击关闭", "")
                this@RainRuleActivity.finish()
            }

            withdraw_wx -> {
                StatReporter.getInstance().onEvent("红包雨规则_绑定微信", "")
                // The login outcome arrives later as a WeChatLoginResult event, handled in
                // onMessageEvent below.
                LoginHelper.login()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because the synthetic view properties look their views up in
        // this layout.
        setContentView(R.layout.rain_rule_layout)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops both countdown chains, so no queued message can touch views, finish the activity
        // or navigate after destruction.
        handler.removeCallbacksAndMessages(null)
        EventBusUtil.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RainConfigChangeEvent) {
        // A null config leaves the screen unchanged.
        val config = RainManager.getRainConfig()
        if (null != config) {
            loadConfig(config)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent delivered to this existing instance re-runs updateView. A new GameBegin intent
        // therefore restarts the 10-second countdown.
        intent?.let {
            updateView(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // The remaining time is recomputed from the start time on every resume, so the countdown
        // resyncs after the screen was in the background.
        val config = RainManager.getRainConfig()
        if (null != config) {
            loadConfig(config)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginResult) {
        // Bind state is re-queried from AccountManager. The event's isResultOk is used only for
        // the stat report.
        isWeChatBind = AccountManager.hasWechatLogin()
        rain_count_down_layout.setVisible(isWeChatBind)
        withdraw_wx.setVisible(!isWeChatBind)

        StatReporter.getInstance().onEventWithParams(
            "wechat_bind_status", "30187",
            StatParam("wechat_bind_status", if(event.isResultOk) "1" else "0"))
    }

    private inner class CountDownHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each message decrements the counter of its own countdown.
            if (msg?.what == 123) tick -- else if (msg?.what == 352) rainTick --
            if (msg?.what == 123) {
                // With tick starting at 10, the tenth message brings it to 0, about ten seconds
                // after the start.
                if (tick <= 0) {
                    this@RainRuleActivity.finish()
                    ARouterHelper.navigate("/rainModule/rainModule/RainChatActivity")
                } else {
                    rule_count_down_num.text = tick.toString()
                    sendEmptyMessageDelayed(123, 1000)
                }

            } else if (msg?.what == 352) {
                // The handler decrements before this check. With rainTick at 3 and an immediate
                // first message, the screen shows 2, 1, 0 a second apart. The next message makes
                // rainTick -1, which hides the layout and stops reposting.
                if (rainTick >= 0) {
                    rain_count_down_time.text = DateUtil.formatCountDown(rainTick.toLong())
                    // Kept hidden for users without WeChat binding, even while the tick continues.
                    rain_count_down_layout.setVisible(isWeChatBind)
                    sendEmptyMessageDelayed(352, 1000)
                } else {

                    rain_count_down_layout.setVisible(false)
                }
            }
        }
    }

    /**
     * Initialized during construction, before onCreate, so initView and updateView can use it.
     */
    private val handler = CountDownHandler()

    private fun updateView(intent: Intent) {
        isWeChatBind = AccountManager.hasWechatLogin()
        if (intent.getBooleanExtra("GameBegin", false)){
            withdraw_wx.setVisible(false)
            rain_count_down_layout.setVisible(false)
            tick = 10
            rule_count_down_num.setVisible(true)
            rule_count_down_num.text = tick.toString()
            // Clears messages 123 and 352 alike, so a repeated GameBegin intent never runs two
            // start chains.
            handler.removeCallbacksAndMessages(null)
            handler.sendEmptyMessageDelayed(123, 1000)
            back.setVisible(false)
        } else {
            // Click listeners are attached only in this non-game branch.
            withdraw_wx.setOnClickListener(this@RainRuleActivity)
            back.setOnClickListener(this@RainRuleActivity)
            rain_count_down_layout.setVisible(isWeChatBind)
            withdraw_wx.setVisible(!isWeChatBind)
        }
        StatReporter.getInstance().onEvent("红包雨规则_展示", "")
    }

    private fun loadConfig(config: RainConfig) {
        // 求每天红包雨有多少场
        var count = 0
        val timeConfig = config.timeConfig
        rain_time_desc.text = String.format(resources.getString(R.string.rain_time_info), timeConfig)

        if (!TextUtils.isEmpty(config.redEnvelopeTime)) {
            // redEnvelopeTime is comma-separated; for example, "10,12,20" gives 3 and the title
            // "每天3场红包雨 整点开抢".
            val times = config.redEnvelopeTime.split(",")
            count = times.size
            if (count != 0) {
                rain_rule_top_title.text = "每天" + count + "场红包雨 整点开抢 "
            }
        }

        // startTime is in milliseconds, so diff is in whole seconds. With a countdown of 600 and a
        // start 90 s ago, remaining is 510.
        var diff = (System.currentTimeMillis() - RainManager.startTime()) / 1000
        var remaining = config.countdown - diff

        if (remaining > 0) {
            rainTick = remaining.toInt()
            // Removing pending 352 messages first matters because loadConfig runs on every resume
            // and config event. Without it, parallel chains would each decrement rainTick and the
            // countdown would run faster than real time.
            handler.removeMessages(352)
            handler.sendEmptyMessage(352)
        } else {
            // Once the countdown has expired, both the rain countdown layout and the bind button
            // are hidden.
            rain_count_down_layout.setVisible(false)
            withdraw_wx.setVisible(false)
        }
    }

    companion object
}
