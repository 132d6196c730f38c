/*
 * Runs a timed red-packet round on a chat-style screen. After login it asks the game-value
 * presenter to start a red envelope rain game, either at once or when a LOGIN_FINISH local
 * broadcast arrives, and the presenter's onResult supplies a RainConfig whose awards become
 * redPacketList. Items are added to RainChatListView one at a time through onCountDownEnd, and
 * index i in redPacketList is read as item i of the list view. Opening an envelope marks that
 * packet opened, adds its amount to awardValue and reports it through onGameFinish. A main-looper
 * Handler counts the round down each second, and gameOver ends the round when time runs out, when
 * every packet is opened or when the user confirms exit; it then opens the result page.
 */
package com.lanvelia.rain

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.config.ActionConfig
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.DateUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.addClickAlpha
import com.lanvelia.utils.isVisible
import com.lanvelia.utils.setVisible
import com.module.gamevaluelibrary.GVContract
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameRainRedPacket
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.RainConfig
import com.module.library.arounter.ARouterHelper
import org.json.JSONObject

/**
 * 整点红包群聊天页
 */
@Route(path = "/rainModule/rainModule/RainChatActivity")
class RainChatActivity : BasicActivity(), View.OnClickListener,
        RainChatItemView.RainChatItemListener, RainChatListView.RainChatListChangeListener {

    /**
     * Filled in by mGameValueView.setListener when GVPresenter is constructed in initLogic; null
     * until then.
     */
    private var mGameValuePresenter: GVContract.Presenter? = null
    private var awardList: List<GameRainRedPacket>? = null

    /**
     * Set in onResult; startGameCountDown and the config!! reads depend on it being non-null by
     * then.
     */
    private var config: RainConfig? = null
    /**
     * Running total of raw award amounts from opened packets; gameOver divides it by 10000 before
     * passing it on.
     */
    private var awardValue: Int = 0
    /**
     * One entry per award in the server order, in step with the chat list's items so the same
     * index addresses both.
     */
    private val redPacketList: ArrayList<RainRedPacket> = ArrayList()

    /**
     * Last tapped item index; the delayed open action reads it when it runs, not when the tap
     * happened.
     */
    private var clickItemPosition = 0

    /**
     * Set at the end of initView and used to compute how many seconds the user stayed before
     * confirming exit.
     */
    private var activityStartTime = 0L

    private var mGameValueView = object : GVViewAdapter() {

        override fun setListener(mPresenter: GVContract.Presenter) {
                    // Stores the presenter handed over during construction so that initLogic can
                    // call onGameStart on it.
                    mGameValuePresenter = mPresenter
                }

        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.redEnvelopeRainType) {
                config = mGameValueResult.data?.extensions?.gameRedEnvelopeRain
                val awards = config?.awards
                if (!awards.isNullOrEmpty()) {
                    // volume doubles as the round id: if it equals the one saved for the last
                    // round, this round was already entered, so the rules page is shown instead.
                    if(config!!.volume == SpManager.getInstance().getLong("RainLastGameId", 0)) {
                        ARouterHelper.navigate("/rainModule/rainModule/RainRuleActivity")
                        finish()
                        return
                    }

                    // Saved before play starts, so reopening the screen later in the same round
                    // takes the branch above.
                    SpManager.getInstance().putLong("RainLastGameId", config!!.volume)

                    awardList = awards
                    StatReporter.getInstance().onEventWithParams(
                            "抢红包聊天页_展示",
                            "",
                            StatParam("source", getGameID()))
                    //准备红包列表
                    awardList?.forEach { gameRainRedPacket ->

                        val amount = gameRainRedPacket.award?.amount?:0

                        // A packet counts as available only when it has an award and a non-zero
                        // amount; a missing amount defaults to 0 and so makes the packet
                        // unavailable.
                        redPacketList.add(RainRedPacket(gameRainRedPacket.id,
                                gameRainRedPacket.award != null && amount != 0,
                                gameRainRedPacket.redEnvelopeAwardId,
                                amount, false))
                    }


                    // Limits the list's tick to the per-envelope interval of the config.
                    findViewById<RainChatListView>(R.id.chat_list).setMaxTick(config!!.roundEnvelopeInterval)
                    LogUtil.debug("RedPacketRain", "开始游戏: $config")

                    // Adds the first item right away; later items come from onCountDownEnd.
                    addNewPacket(false)
                    findViewById<RainChatListView>(R.id.chat_list).startTick()

                    // Needs config to be set, which the lines above guarantee.
                    startGameCountDown()

                    RainManager.startCountDown(config!!.roundRemainingTime)
                } else {
                    ToastUtil.show(this@RainChatActivity, "网络开小差了，稍等一下~")
                    finish()
                }
            }
        }

        override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.redEnvelopeRainType) {
                LogUtil.debug("RedPacketRain", "RainChatActivity - onGameFinishSuccess: ${mGameValueResult.data?.awards}")
            }
        }

        override fun onHidden(msg: String?) {
            super.onHidden(msg)
            LogUtil.error("RedPacketRain", "RainChatActivity - onGameStartFailure: $msg")
        }
    }

    //登录完成广播
    private var mLoginReceiver: BroadcastReceiver? = null

    var countDownTime = 0

    //每秒刷新一次本轮剩余时间
    private val handler = object : Handler(Looper.getMainLooper()) {

        // Message handler for the per-second countdown.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // The first message is sent with no delay, so a roundRemainingTime of 3 shows 3, then
            // at once 2, then 1 and 0 a second apart, and reaching -1 at about 3 s ends the round.
            countDownTime--

            if (countDownTime < 0) {
                gameOver(false)
            } else {
                // Reschedules itself only while time remains; gameOver and onDestroy clear any
                // queued message.
                findViewById<TextView>(R.id.finish_count_down).text = DateUtil.formatCountDown(countDownTime.toLong())
                sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against each looked-up view.
        when (v) {
            findViewById<ImageView>(R.id.back) ->  {onBackClick()}
            // Closing an overlay may finish the round if every packet is now opened.
            findViewById<ImageView>(R.id.big_red_packet_close) -> {
                findViewById<ConstraintLayout>(R.id.show_red_packet_layout).setVisible(false)
                checkGameOver()
            }
            findViewById<ImageView>(R.id.get_red_packet_back) -> {
                findViewById<ConstraintLayout>(R.id.get_red_packet_layout).setVisible(false)
                checkGameOver()
            }
            findViewById<LottieAnimationView>(R.id.big_red_packet_open) -> {
                // The 200 ms delay gives the open animation time before the result overlay
                // replaces it.
                findViewById<LottieAnimationView>(R.id.big_red_packet_open).postDelayed({
                    // Guards against a second tap on the same envelope counting its amount twice.
                    if (redPacketList[clickItemPosition].isOpened) return@postDelayed
                    findViewById<ConstraintLayout>(R.id.show_red_packet_layout).setVisible(false)
                    findViewById<ConstraintLayout>(R.id.get_red_packet_layout).setVisible(true)
                    redPacketList[clickItemPosition].isOpened = true
                    (findViewById<RainChatListView>(R.id.chat_list).getList()[clickItemPosition]).setReceive()
                    // Raw amount, for example 2500, which gameOver turns into 0.25.
                    awardValue += redPacketList[clickItemPosition].amount

                    //上报数据
                    val ext = JSONObject()
                    ext.put("redEnvelopeAwardId", redPacketList[clickItemPosition].redEnvelopeAwardId)
                    // Reports only this packet's award id; the presenter's onFinished just logs
                    // the result.
                    mGameValuePresenter?.onGameFinish(GameTypes.redEnvelopeRainType, ext.toString())


                    StatReporter.getInstance().onEventWithParams(
                        "红包雨_打开红包信封",
                        "",
                        StatParam("source", getGameID()),
                        StatParam("id", (clickItemPosition + 1)),
                        StatParam("reward_value", "" + findViewById<TextView>(R.id.get_red_packet_num).text)
                    )

                }, 200)
            }
            findViewById<TextView>(R.id.exit_dialog_exit) -> {
                // Stay time in seconds, for example 12500 ms gives 12.5.
                val delayVal = (System.currentTimeMillis() - activityStartTime) * 1.0f / 1000
                StatReporter.getInstance().onEventWithParams(
                    "抢红包聊天页_关闭弹窗_点击确认退出",
                    "",
                    StatParam("source", getGameID()),
                    StatParam("value", delayVal),
                    StatParam("show", findViewById<RainChatListView>(R.id.chat_list).getList().size)
                )
                // true marks the round as ended by the user rather than by the timer or by all
                // packets being opened.
                gameOver(true)
            }
            findViewById<TextView>(R.id.exit_dialog_continue) -> {
                StatReporter.getInstance().onEventWithParams(
                    "抢红包聊天页_关闭弹窗_点击继续抢红包",
                    "",
                    StatParam("source", getGameID())
                )
                findViewById<ConstraintLayout>(R.id.exit_dialog).setVisible(false)
            }
        }
    }

    /**
     * Ends the round only when every packet in redPacketList is opened; packets not yet shown in
     * the list also count, and an empty list ends it at once.
     */
    private fun checkGameOver() {
        var gameOver = true
        for (packet in redPacketList) {
            // Stops at the first unopened packet, so gameOver stays false.
            if (!gameOver) {
                break
            }

            gameOver = packet.isOpened
        }

        if (gameOver) {
            gameOver(false)
        }
    }

    override fun onBackClick() {
        // Back first closes the result overlay, then the envelope overlay, and only after that
        // asks for exit confirmation.
        if (findViewById<ConstraintLayout>(R.id.get_red_packet_layout).isVisible()) {
            findViewById<ConstraintLayout>(R.id.get_red_packet_layout).setVisible(false)
            checkGameOver()
            return
        }

        if (findViewById<ConstraintLayout>(R.id.show_red_packet_layout).isVisible()) {
            findViewById<ConstraintLayout>(R.id.show_red_packet_layout).setVisible(false)
            checkGameOver()
            return
        }


        StatReporter.getInstance().onEventWithParams(
            "抢红包聊天页_点击关闭",
            "",
            StatParam("source", getGameID())
        )

        // Shows the confirmation dialog instead of leaving at once.
        findViewById<ConstraintLayout>(R.id.exit_dialog).setVisible(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binds the layout before initView, which looks up its views.
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_rain_chat)
        initView()

    }

    @SuppressLint("SetTextI18n")
    private fun initView() {

        // Pads the top by the status bar height, as is also done for the result overlay below.
        findViewById<View>(R.id.topStatusHeightView).run {
            val params = layoutParams
            params.height = ScreenUtil.getStatusBarHeight()
            layoutParams = params
        }

        findViewById<View>(R.id.get_red_packet_top1).run {
            val params = layoutParams
            params.height = ScreenUtil.getStatusBarHeight()
            layoutParams = params
        }
        findViewById<RainChatListView>(R.id.chat_list).setListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ImageView>(R.id.big_red_packet_close).addClickAlpha()
        findViewById<ImageView>(R.id.big_red_packet_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.get_red_packet_back).addClickAlpha()
        findViewById<ImageView>(R.id.get_red_packet_back).setOnClickListener(this)
        findViewById<LottieAnimationView>(R.id.big_red_packet_open).setOnClickListener(this)
        findViewById<TextView>(R.id.exit_dialog_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.exit_dialog_continue).setOnClickListener(this)

        // The member count in the title is a random value from 450 to 1000 inclusive, picked once
        // per creation.
        findViewById<TextView>(R.id.title_text).text =
            "${getString(R.string.base_app_name)}整点红包群（${(450..1000).random()}）"

        // A missing login time reads as 0, so it also takes the wait branch, as does a stored time
        // more than 8640000 ms old.
        if(System.currentTimeMillis() - SpManager.getInstance().getLong("key_login_succeed_time", 0L) > 8640000L) {
            //等待登录完成后再开始
            initBroadcast()
        } else {
            initLogic()
        }

        // Taken after setup, so the stay time excludes view initialisation.
        activityStartTime = System.currentTimeMillis()
    }

    private fun initBroadcast() {
        // Reuses one receiver object so onDestroy can unregister the same instance.
        if (null == mLoginReceiver) {
            mLoginReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (ActionConfig.LOGIN_FINISH == intent?.action) {
                        initLogic()
                    }
                }
            }
        }

        //注册登录完成监听
        val intentFilter = IntentFilter()
        intentFilter.addAction(ActionConfig.LOGIN_FINISH)
        // Stays registered until onDestroy, so each LOGIN_FINISH received before then calls
        // initLogic again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver!!, intentFilter)
    }

    fun initLogic() {
        // The presenter must register through setListener before onGameStart below, or the
        // request is skipped.
        GVPresenter(mGameValueView, this)
        //请求游戏
        val ext = JSONObject()
        // The envelope count comes from the config held by RainManager; a null config puts null
        // into the request.
        val gameConfig = RainManager.getRainConfig()
        ext.put("redEnvelopeCount", gameConfig?.roundMaxEnvelopeCount)
        // The response arrives in mGameValueView.onResult.
        mGameValuePresenter?.onGameStart(GameTypes.redEnvelopeRainType, ext.toString())
    }

    private fun startGameCountDown() {

        // A round with no time left goes straight to the result page.
        if (config != null && config!!.roundRemainingTime == 0) {
            gameOver(false)
            return
        }

        // Must only run after config is set; the !! throws otherwise.
        countDownTime = config!!.roundRemainingTime
        findViewById<TextView>(R.id.finish_count_down).text = DateUtil.formatCountDown(countDownTime.toLong())
        handler.sendEmptyMessage(0)

    }

    private fun gameOver(isBreak: Boolean) {
        // Removes pending ticks so the handler cannot call gameOver a second time after this one.
        handler.removeCallbacksAndMessages(null)
        finish()
        ARouter.getInstance().build("/rainModule/rainModule/RainResultActivity")
                .withFloat("AwardValue", awardValue * 1.0f / 10000)
                .withString("GameId", getGameID())
                .withBoolean("IsBreak", isBreak)
                .navigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the chat list's resources and unregisters the login receiver if one was
        // created.
        findViewById<RainChatListView>(R.id.chat_list).release()
        mLoginReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }

        // Drops queued countdown messages so they cannot touch views after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onItemClick(position: Int) {

        // Ignores taps on items that have no matching packet.
        if (position >= redPacketList.size) {
            return
        }
        clickItemPosition = position
        val redPacket = redPacketList[position]
        // Always opens the envelope overlay first; the branches below decide what it shows.
        findViewById<ConstraintLayout>(R.id.show_red_packet_layout).setVisible(true)

        StatReporter.getInstance().onEventWithParams(
            "抢红包聊天窗_点击红包",
            "",
            StatParam("source", getGameID()),
            StatParam("id", (clickItemPosition + 1)),
            StatParam("status", redPacket.isAvailable)
        )

        if (redPacket.isAvailable) {
            // Display amount, for example 3000 becomes "0.3".
            val amount = redPacket.amount * 1.0f / 10000
            findViewById<TextView>(R.id.get_red_packet_num).text = "$amount"

            // An already opened packet skips the envelope and shows the amount view directly.
            if (redPacket.isOpened) {
                findViewById<ConstraintLayout>(R.id.show_red_packet_layout).setVisible(false)
                findViewById<ConstraintLayout>(R.id.get_red_packet_layout).setVisible(true)
            } else {
                findViewById<TextView>(R.id.big_red_packet_desc).text = "恭喜发财，大吉大利"
                findViewById<LottieAnimationView>(R.id.big_red_packet_open).setVisible(true)
            }
        } else {
            // An unavailable packet has no open button and is marked opened on first view, so it
            // counts toward ending the round.
            findViewById<TextView>(R.id.big_red_packet_desc).text = "手慢了，红包派完了"
            findViewById<LottieAnimationView>(R.id.big_red_packet_open).setVisible(false)
            redPacket.isOpened = true
            (findViewById<RainChatListView>(R.id.chat_list).getList()[position]).setReceive()
        }
    }

    override fun onCountDownEnd(position: Int) {
        // Ignores countdown ends for positions with no matching packet.
        if (redPacketList.size <= position) {
            return
        }

        // Passes true only when the ended item sits at the last index of redPacketList, for
        // example position 2 with three packets.
        addNewPacket(position == redPacketList.size - 1)
    }

    private fun addNewPacket(isLastPacket: Boolean) {

        // Inflated against the chat list for layout params but not attached, since addItemView
        // adds the item.
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(this@RainChatActivity),
            R.layout.rain_chat_item,
            findViewById<RainChatListView>(R.id.chat_list),
            false
        )

        val itemView: View = binding.root.findViewById(R.id.rain_chat_item)
        // The current item count becomes the new item's index, matching its slot in redPacketList.
        val rainChatItemView = RainChatItemView(itemView, isLastPacket,
                findViewById<RainChatListView>(R.id.chat_list).getList().size
        )

        // Skipped while config is null, in which case the item gets no countdown.
        config?.let {
            rainChatItemView.onCountDown(it.roundEnvelopeInterval)
        }

        rainChatItemView.listener = this
        findViewById<RainChatListView>(R.id.chat_list).addItemView(rainChatItemView)

        // The 300 ms delay lets the new item lay out before scrolling to the bottom.
        findViewById<ScrollView>(R.id.chat_scroll_view).postDelayed({
            findViewById<ScrollView>(R.id.chat_scroll_view).fullScroll(ScrollView.FOCUS_DOWN)
        }, 300)

    }

    private fun getGameID(): String {
        // Treats volume as seconds, converting to milliseconds for formatting; returns "" until
        // config arrives.
        return config?.let { DateUtil.formatTimeStamp(it.volume * 1000) } ?: ""
    }

}
