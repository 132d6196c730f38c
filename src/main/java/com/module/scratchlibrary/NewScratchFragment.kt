/*
 * Runs a daily scratch-card game screen. A game-value presenter supplies the lucky-scratch and
 * pass-award state. The fragment draws either a nine-cell card or a locked or finished cover. When
 * a card is fully revealed it reports the finish, flies coins toward the balance view and then
 * opens a reward dialog, with optional ads before it. Results come in through mGameValueView.
 * onResult fills mGameValueResult, and onFinished parks the next round in mNextGameValueResult;
 * the dialog callbacks copy that into mGameValueResult before redrawing. Setup waits for a login
 * broadcast unless a login succeeded within the last ten minutes. A main-thread Handler ticks the
 * unlock countdown once per second.
 */
package com.module.scratchlibrary

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.ad.AdManager
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.GoldStatusData
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.dialog.ExtraRedPacketDialog
import com.lanvelia.dialog.LoadingDialog
import com.lanvelia.event.EventTab
import com.lanvelia.extra.ExtraAwardBean
import com.lanvelia.extra.ExtraAwardProgressBar
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.config.ActionConfig
import com.lanvelia.global.manager.RewardResolver
import com.lanvelia.global.manager.MoveToBackReporter
import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.DateUtil
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.CoolDownHelper
import com.lanvelia.task.CoolDownListener
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.GuidanceType
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.task.TaskType
import com.lanvelia.utils.FontUtil
import com.lanvelia.utils.isVisible
import com.lanvelia.utils.setVisible
import com.lanvelia.view.CoinTextSwitch
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.gamevaluelibrary.GVContract
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.GameValueListener
import com.module.gamevaluelibrary.data.DailyTaskProgress
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.LuckyScratchData
import com.module.gamevaluelibrary.data.PassAwardResult
import com.module.gamevaluelibrary.data.TaskGameCode
import com.module.library.utils.EventBusUtil
import com.module.scratchlibrary.databinding.FragmentNewScratchBinding

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Fragment hosting the scratch game, the three-tier bonus box bar, the unlock countdown and the
 * reward dialogs.
 */
@Route(path = "/scratchLibrary/scratchLibrary/ScratchFragment")
class NewScratchFragment : BasicFragment(), View.OnClickListener {
    /**
     * Gold shown in the header. The BalanceManager observer overwrites it, and award, doubling and
     * extra-reward paths in this fragment add to it.
     */
    private var mCoinNum = 0
    /**
     * These lazy lookups call requireView on first access and cache the result, so touch them only
     * after onCreateView has returned a view.
     */
    private val coinView: View by lazy {
        requireView().findViewById(R.id.coin_view)
    }
    private val coinViewTv: CoinTextSwitch by lazy {
        requireView().findViewById(R.id.coin_view_tv)
    }
    private val exchange: TextView by lazy {
        requireView().findViewById(R.id.main_exchange)
    }
    /**
     * The round currently drawn on screen. initScratchView, the stats and getReportReturn read it.
     */
    var mGameValueResult: GameValueResult? = null
    /**
     * The round returned by onFinished. It waits here while the coins fly and the reward dialog is
     * open, and a dialog callback copies it into mGameValueResult.
     */
    private var mNextGameValueResult: GameValueResult? = null
    private var mLoginReceiver: BroadcastReceiver? = null
    /**
     * Assigned only through setListener. Every call on it uses a safe call, so nothing happens
     * while it is still null.
     */
    private var mGameValuePresenter: GVContract.Presenter? = null
    private val mGameValueView: GameValueListener = object : GameValueListener {
        override fun setListener(presenter: GVContract.Presenter) {
            mGameValuePresenter = presenter
        }

        // For the lucky-scratch game this normalises the result before storing it, so that
        // initScratchView sees clamped levels and the right countdown.
        override fun onResult(gameCode: String, result: GameValueResult) {
            if (gameCode == GameTypes.luckyScratchType) {
                requireView().findViewById<FrameLayout>(R.id.loading_view).visibility = View.GONE
                result.data?.extensions?.gameLuckyScratch?.config(
                    result.data?.currentLevel,
                    result.data?.nextCountdown,
                    result.data?.totalLevel
                )
                // Caps totalLevel at the configured maxLevel. For example, totalLevel 20 with
                // maxLevel 15 becomes 15, and totalLevel 10 with maxLevel 15 stays 10.
                result.data?.totalLevel =
                    result.data?.totalLevel?.let { result.data?.extensions?.gameLuckyScratch?.maxLevel!!.coerceAtMost(it) }
                // True when every card for today is used, for example currentLevel 15 and
                // totalLevel 15. It is null if either level is missing.
                val isGuaFull = result.data?.currentLevel?.let { current ->
                    result.data?.totalLevel?.let { total ->
                        current >= total
                    }
                }
                // When all cards are used, the helper counts down to the next round's countdown
                // instead of the current one.
                if (isGuaFull == true) {
                    result.data?.extensions?.gameLuckyScratch?.countDown = result.data?.nextCountdown!!
                }
                // The cool-down helper is created and set up only when the server switch is on.
                if (result.data?.extensions?.gameLuckyScratch?.switchOn == true) {
                    initCoolDownHelper()
                    coolDownHelper?.setup(
                        result.data?.extensions?.gameLuckyScratch?.countDown,
                        result.data?.extensions?.gameLuckyScratch?.lock,
                        isGuaFull,
                        result.data?.extensions?.gameLuckyScratch
                    )
                }

                // Must be stored before initScratchView, which returns early when mGameValueResult
                // is null.
                mGameValueResult = result
                initScratchView()
                updatePremiums(false)
            } else if (gameCode == GameTypes.passAwardGuakaType) {
                // The bonus bar needs exactly three tiers. Any other count hides the bonus layout
                // and clears its background.
                val passAwardExt = result.data?.extensions?.gamePassAward__guaka
                when {
                    passAwardExt != null && passAwardExt.size == 3 -> {
                        initPrizeLevel(passAwardExt)
                        updatePremiums(false)
                    }
                    else -> {
                        requireView().findViewById<View>(R.id.extra_layout).visibility = View.GONE
                        requireView().findViewById<View>(R.id.extra_layout).setBackgroundResource(0)
                    }
                }
            }
        }

        // Redraws the card from the stored result when the network is up; otherwise it shows a
        // toast and does nothing else.
        override fun onReward(gameCode: String, gold: Int?, gtoken: String?) {
            if (!NetworkChecker.isNetworkAvailable(activity)) {
                ToastUtil.show(activity, "网络异常")
                return
            }
            initScratchView()
        }

        override fun updateFlag(gameCode: String, value: Boolean) {
        }

        override fun onHidden(gameCode: String) {
            ToastUtil.show(activity, "网络异常")
        }

        override fun onClose() {
        }

        override fun onStarted(gameCode: String, result: GameValueResult) {
        }

        override fun onDoubled(gameCode: String) {
        }

        override fun saveFlag(gold: String, value: Boolean) {}

        override fun onError(gameCode: String) {
        }

        // Repeats the normalisation from onResult. The result is kept as the next round, so the
        // revealed card stays on screen until a reward dialog callback swaps it in.
        override fun onFinished(gameCode: String, result: GameValueResult) {
            if (gameCode == GameTypes.luckyScratchType) {
                result.data?.extensions?.gameLuckyScratch?.config(
                    result.data?.currentLevel,
                    result.data?.nextCountdown,
                    result.data?.totalLevel
                )
                result.data?.totalLevel =
                    result.data?.totalLevel?.let { result.data?.extensions?.gameLuckyScratch?.maxLevel!!.coerceAtMost(it) }
                val isGuaFull = result.data?.currentLevel?.let { current ->
                    result.data?.totalLevel?.let { total ->
                        current >= total
                    }
                }
                if (isGuaFull == true) {
                    result.data?.extensions?.gameLuckyScratch?.countDown = result.data?.nextCountdown!!
                }
                if (result.data?.extensions?.gameLuckyScratch?.switchOn == true) {
                    initCoolDownHelper()
                    coolDownHelper?.setup(
                        result.data?.extensions?.gameLuckyScratch?.countDown,
                        result.data?.extensions?.gameLuckyScratch?.lock,
                        isGuaFull,
                        result.data?.extensions?.gameLuckyScratch
                    )
                }
                mNextGameValueResult = result
                // Starts the coin animation. Its onFlyEnd callback opens showRewardDialog.
                startCoinFly()
                DailyTaskProgress.INSTANCE.completeStep(TaskGameCode.GameLuckyScratch)
                // Stats use the 1-based number of the card just revealed. A currentLevel of 2 is
                // reported as "3", and hit == 1 selects the big-prize event.
                if (mGameValueResult?.data?.extensions?.gameLuckyScratch?.award?.hit == 1) {
                    StatReporter.getInstance().onEventWithParams("刮刮卡_大奖励_展示", "30040",
                        StatParam("event_info", (mGameValueResult?.data?.currentLevel!! + 1).toString()))
                } else {
                    StatReporter.getInstance().onEventWithParams("刮刮卡_小奖励_展示", "30041",
                        StatParam("event_info", (mGameValueResult?.data?.currentLevel!! + 1).toString()))
                }
                // On the first scratch finish of a new day, this stamps today and resets the idiom
                // and round-table counters to 0.
                val answerTime = SpManager.getInstance().getLong("key_answer_date", 0L)
                if (!DateUtil.isToday(answerTime)) {
                    SpManager.getInstance().putLong("key_answer_date", System.currentTimeMillis())
                    SpManager.getInstance().putInt("key_idiom_num", 0)
                    SpManager.getInstance().putInt("key_round_table_num", 0)
                }
                // Stored as a flag of 1, not as a running count.
                SpManager.getInstance().putInt("key_scratch_num", 1)
                // Passes true so the bonus progress counts the card just finished.
                updatePremiums(true)
            }else if (gameCode == GameTypes.passAwardGuakaType){
                val passAwardExt = result.data?.extensions?.gamePassAward__guaka
                when {
                    passAwardExt != null && passAwardExt.size==3-> {
                        initPrizeLevel(passAwardExt)
                        updatePremiums(false)
                    }
                    else -> {
                        requireView().findViewById<View>(R.id.extra_layout).visibility = View.GONE
                        requireView().findViewById<View>(R.id.extra_layout).setBackgroundResource(0)
                    }
                }
                // A pass-award claim reads the first award amount, adds it to the header gold and
                // opens a non-doubling dialog.
                val reportReturn = ReportReturn().apply {
                    code = getTask().code
                    awardAmount = result.data?.awards!![0].amount!!.toInt()
                    mCoinNum += awardAmount
                    currentAmount = mCoinNum
                    canDouble = false
                }
                showDialog(reportReturn)
            }
        }
    }

    /**
     * 更新刮卡UI
     */
    private fun initScratchView() {
        // Puts the loading background on the grid first. Only the unfinished-card branch below
        // replaces it.
        showLoading()
        val result = mGameValueResult ?: return
        // Cards left today equal total minus current, for example 15 − 3 = 12.
        requireView().findViewById<NewScratchView>(R.id.scratchView).setLeftCard((result.data?.totalLevel!!) - result.data?.currentLevel!!)

        when {
            // 是否全部刮开
            result.data?.currentLevel!! >= result.data?.totalLevel!! -> {
                requireView().findViewById<ConstraintLayout>(R.id.scratch_wait_or_countdown_layout).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.scratch_wait_or_countdown_layout).setBackgroundResource(R.drawable.ggk_cover_bg)
                requireView().findViewById<TextView>(R.id.scratch_generate_btn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.scratch_generate_btn).isSelected = true
                requireView().findViewById<TextView>(R.id.scratch_generate_btn).isEnabled = false
                requireView().findViewById<TextView>(R.id.scratch_generate_btn).text = "明日开启"
                stopBtnScaleAnim()

                // 今日刮卡刮完，显示明日再来，隐藏倒计时布局
                requireView().findViewById<ConstraintLayout>(R.id.scratch_countdown_layout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.scratch_tomorrow_come).visibility = View.VISIBLE
            }
            // 还有未刮完的卡
            else -> {
                when {
                    // 未刮完的卡是否锁卡
                    result.data?.countdown!! > 0 && result.data?.countdown!! >= SpManager.getInstance().getInt("key_scratch_lock_time", 0) -> {
                        requireView().findViewById<ConstraintLayout>(R.id.scratch_wait_or_countdown_layout).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.scratch_wait_or_countdown_layout).setBackgroundResource(R.drawable.ggk_cover_bg)
                        requireView().findViewById<TextView>(R.id.scratch_generate_btn).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.scratch_generate_btn).isSelected = false
                        requireView().findViewById<TextView>(R.id.scratch_generate_btn).isEnabled = true
                        requireView().findViewById<TextView>(R.id.scratch_generate_btn).text = "立即生成卡片"
                        // 显示倒计时布局, 开始热气腾腾效果
                        startBtnScaleAnim()
                        requireView().findViewById<ConstraintLayout>(R.id.scratch_countdown_layout).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.scratch_tomorrow_come).visibility = View.GONE

                        // 开启倒计时
                        startCountDown()
                        StatReporter.getInstance().onEventWithParams("刮刮卡_刮卡页_冻结展示", "30042",
                            StatParam("event_info", (result.data?.currentLevel!! + 1).toString()))
                    }
                    // 未刮完的卡满足刮开条件
                    else -> {
                        // 隐藏遮罩
                        requireView().findViewById<ConstraintLayout>(R.id.scratch_wait_or_countdown_layout).visibility = View.GONE

                        // 结束热气腾腾效果
                        stopBtnScaleAnim()

                        // mHasShowRewardDialog is set by showRewardDialog, so the card-shown stat
                        // fires once for each reward dialog, on the next unlocked draw.
                        if (mHasShowRewardDialog) {
                            mHasShowRewardDialog = false
                            StatReporter.getInstance().onEventWithParams("刮刮卡_刮卡页_卡片展示", "30038",
                                StatParam("event_info", (result.data?.currentLevel!! + 1).toString()))
                        }
                    }
                }

                // The award amount is shown as the reward. hit == 1 selects a winning grid; any
                // other value, including null, builds a losing grid from the smaller awardExt
                // amount.
                val award = result.data?.extensions?.gameLuckyScratch?.award?.amount!!
                val hit = result.data?.extensions?.gameLuckyScratch?.award?.hit

                // 初始化九宫格
                if (hit == null || hit != 1) {
                    // Clears the loading background set by showLoading.
                    requireView().findViewById<FrameLayout>(R.id.scratch_nine_palace_layout).setBackgroundResource(0)

                    // 未中奖，使用小额奖励生成九宫格
                    val amountExt = result.data?.extensions?.gameLuckyScratch?.awardExt?.amount!!
                    val items = ScratchItemGenerator.instance.generateItems(false, amountExt)
                    requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).apply {
                        setItems(items!!)
                        setHit(false)
                        setCover(ScratchItemGenerator.instance.pickRandomCover())
                        setReward(award)
                        start()
                    }
                } else {
                    requireView().findViewById<FrameLayout>(R.id.scratch_nine_palace_layout).setBackgroundResource(0)

                    // 中奖，生成带有中奖标识的九宫格
                    val items = ScratchItemGenerator.instance.generateItems(true, 0)
                    requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).apply {
                        setItems(items!!)
                        setHit(true)
                        setCover(ScratchItemGenerator.instance.pickRandomCover())
                        setReward(award)
                        start()
                    }
                }
            }
        }
    }

    /**
     * Connects the views once the layout exists. init calls it before initData, so the listeners
     * are in place before any result arrives.
     */
    private fun initView() {
        val lp = requireView().findViewById<View>(R.id.topStatusHeightView).layoutParams
        // Sizes the top spacer to the status bar height so the content starts below it.
        lp.height = ScreenUtil.getStatusBarHeight()
        requireView().findViewById<View>(R.id.topStatusHeightView).layoutParams = lp

        // Observed with the view lifecycle, so updates stop when the view is destroyed.
        BalanceManager.myBalance.observe(viewLifecycleOwner, Observer {
            mCoinNum = it.gold
            coinViewTv.setCoin(mCoinNum)
        })
        // The empty click listener makes the login overlay clickable, so it absorbs taps meant for
        // the views beneath it.
        requireView().findViewById<View>(R.id.weChatLoginView).setOnClickListener { }

        val nineView = requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view)
        nineView.setRevealListener(object : NewScratchView.RevealListener {
            override fun onRevealProgress(view: NewScratchView?, percent: Float) {
            }

            override fun onRevealStart(view: NewScratchView?) {
            }

            override fun onRevealEnd(view: NewScratchView?) {
                // A full reveal hands the finish to the presenter and logs the result stat for the
                // 1-based card number.
                mGameValuePresenter?.onGameFinish(GameTypes.luckyScratchType, null)
                StatReporter.getInstance().onEventWithParams("刮刮卡_结果_展示", "30039",
                    StatParam("event_info", (mGameValueResult?.data?.currentLevel!! + 1).toString()))
            }
        })

        coinView.setOnClickListener { }
        exchange.setOnClickListener(ExchangeEntryClickListener)

        // 金币飞完后展示奖励弹窗
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).setCoinFlyListener(object : CoinFlyFrameLayout.CoinFlyListener {
            override fun onFlyStart() {

            }

            // The reward dialog opens only after the coin animation ends, not when the reveal
            // finishes.
            override fun onFlyEnd() {
                showRewardDialog()
            }
        })

        // Pressing pauses the pulse and releasing restarts it. The release fires the unlock ad
        // without checking where the finger is. Returning true consumes every event, so the
        // button's own click handling never runs.
        requireView().findViewById<TextView>(R.id.scratch_generate_btn).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    stopBtnScaleAnim()
                }
                MotionEvent.ACTION_UP -> {
                    startBtnScaleAnim()
                    // 播放解锁广告
                    showUnlockAd()
                    // 解冻按钮点击次数
                    StatReporter.getInstance().onEventWithParams("刮刮卡_刮卡页_点击解冻", "30043",
                        StatParam("event_info", (mGameValueResult?.data?.currentLevel!! + 1).toString()))
                }
                MotionEvent.ACTION_CANCEL -> {
                    startBtnScaleAnim()
                }
            }
            return@setOnTouchListener true
        }

        requireView().findViewById<TextView>(R.id.scratch_countdown_time).typeface = FontUtil.getTypeface()

        // Shows zero cards left until the first result sets the real count.
        requireView().findViewById<NewScratchView>(R.id.scratchView).setLeftCard(0)

        // The first touch hides the guide animation and marks it done. Returning false leaves the
        // touch unconsumed by this listener.
        requireView().findViewById<LottieAnimationView>(R.id.scratch_guidance).setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                requireView().findViewById<LottieAnimationView>(R.id.scratch_guidance).setVisible(false)
                GuidanceHelper.markGuided(GuidanceType.SCRATCH_PLAY)
                StatReporter.getInstance().onEvent("新手引导_刮刮卡_刮卡页_刮卡", "")
            }
            return@setOnTouchListener false
        }

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rule_enter).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.rule_layout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.rule_close).setOnClickListener(this)
    }

    /**
     * 解锁卡片，重置本地存储
     */
    private fun onCountDownEnd() {
        // Stops any pending ticks before hiding the cover, so a queued tick cannot redraw the
        // countdown text.
        countDown.removeCallbacksAndMessages(null)
        requireView().findViewById<ConstraintLayout>(R.id.scratch_wait_or_countdown_layout).visibility = View.GONE
        stopBtnScaleAnim()

        val date = SpManager.getInstance().getString("key_scratch_lock_date", "")
        val today = DateUtil.format(System.currentTimeMillis())
        // Only the first unlock on each calendar day saves a lock time. initScratchView compares
        // later countdowns against that saved value.
        if (today != date) {
            // 记录今日锁卡时间
            SpManager.getInstance().putString("key_scratch_lock_date", today)
            SpManager.getInstance().putInt("key_scratch_lock_time", mGameValueResult?.data?.countdown!!)
        }
    }

    private var mHasShowRewardDialog = false
    private var mRewardDialog: NormalGoldRewardDialog? = null

    /**
     * 播放收币声音
     */
    private fun playMusic() {
        activity?.let {
            if (it.resources != null) {
                val mediaPlayer = MediaPlayer.create(it, com.lanvelia.R.raw.money_sdk_coin_down) ?: return@let
                mediaPlayer.setOnCompletionListener { mp -> mp.release() }
                val audioManager = it.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
                val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                val volume = 1 - currentVolume.toFloat() / (maxVolume + 1)
                mediaPlayer.setVolume(volume, volume)
                mediaPlayer.start()
            }
        }
    }

    /**
     * Opens the reward dialog after a scratch. getReportReturn adds the award to mCoinNum, so this
     * must run once per finished card. The stat type is 2 when an extra amount exists, 1 when
     * doubling is allowed, and 0 otherwise.
     */
    private fun showRewardDialog() {
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        val reportReturn = getReportReturn()
        coinViewTv.setCoin(mCoinNum)
        val type=when{
            reportReturn.amountExtra>0->{2}
            reportReturn.canDouble->{1}
            else->{0}
        }
        StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_展示", "30196",
            StatParam("source",1), StatParam("type",type))
        val adInfo = AdInfo().apply {
            dialog_id = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANG)
            double_id = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANGFANBEI)
            rvideo_id = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANGHOU)
        }
        // Remembered so onMoveToBack can label which reward dialog the user left.
        rewardDialogType = RewardResolver.getRewardType(reportReturn, adInfo)
        mRewardDialog = RandomCoinTaskHelper.showRewardDialog(this.requireActivity(), getTask(), adInfo, reportReturn, object : RandomCoinTaskHelper.TaskDialogListener {
            override fun onComplete() {
            }

            // Doubling adds the doubled coins, then adopts the next round and refreshes the bonus
            // bar.
            override fun onDoubled(coinNum: Int) {
                mCoinNum += coinNum
                coinViewTv.setCoin(mCoinNum)
                mGameValueResult = mNextGameValueResult
                updatePremiums(false)
                playMusic()
            }

            // After the dialog's ad, the next round is swapped in and redrawn. If the idiom guide
            // has not been seen, an EventBus event requests it.
            override fun onAdResult(isContinue: Boolean) {
                mGameValueResult = mNextGameValueResult
                initScratchView()
                if (!GuidanceHelper.isGuided(GuidanceType.IDIOM)) {
                    EventBusUtil.post(GuidanceType.IDIOM)
                }
            }

            override fun onAction(dialogAction: DialogAction?) {
            }
        })
        // isGameFinishByRedPacket stays true from the show until the dialog is dismissed.
        mRewardDialog?.setOnDismissListener {
            isGameFinishByRedPacket = false
        }
        isGameFinishByRedPacket= true
        mHasShowRewardDialog = true
        // When the server asks for a video, a pre-dialog ad also plays. Its states are reported to
        // the presenter as 2 for click, 1 for show and 0 for failure.
        if(mGameValueResult?.data?.ads?.actual?.video==1){
            RandomCoinTaskHelper.showAd(this.requireActivity(), GoldStatusData().apply {
                before = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANGQIAN)
            }, { }, object : AdListener {
                override fun onAdClicked(style: String?, ad: Ad?) {
                    mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,2,ad?.adId)
                }
                override fun onAdClosed(style: String?, isReward: Boolean, ad: Ad?) {
                    playMusic()
                }
                override fun onAdShow(style: String?, ad: Ad?) {
                    mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,1,ad?.adId)
                }
                override fun onAdShowFailure(style: String?, ad: Ad?) {
                    mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,0,ad?.adId)
                }
                override fun onAdRewarded(style: String?, ad: Ad?) {
                }
                override fun onNative(style: String?, view: View?, ad: Ad?) {
                }
            })
        }
    }

    /**
     * 展示解锁广告
     */
    private fun showUnlockAd() {
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.setTimeout(Int.MAX_VALUE)
        loadingDialog.show()
        AdManager.showAd(this.requireActivity(), AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.DONGJIE), object : AdListener {
            override fun onAdClosed(style: String?, isReward: Boolean, ad: Ad?) {
                onCountDownEnd()
            }

            override fun onAdShow(style: String?, ad: Ad?) {
                loadingDialog.dismiss()
            }

            override fun onAdShowFailure(style: String?, ad: Ad?) {
                loadingDialog.dismiss()
                onCountDownEnd()
            }

            override fun onAdClicked(style: String?, ad: Ad?) {
            }

            override fun onAdRewarded(style: String?, ad: Ad?) {
            }

            override fun onNative(style: String?, view: View?, ad: Ad?) {
            }
        })
    }

    /**
     * 热气腾腾效果
     */
    private var mBtnScaleAnim: AnimatorSet? = null
    private fun startBtnScaleAnim() {
        if (mBtnScaleAnim == null) {
            val oa1 = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.scratch_generate_btn), "scaleX", 1f, 1.2f, 1f)
            oa1.repeatCount = ValueAnimator.INFINITE
            val oa2 = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.scratch_generate_btn), "scaleY", 1f, 1.2f, 1f)
            oa2.repeatCount = ValueAnimator.INFINITE
            mBtnScaleAnim = AnimatorSet()
            mBtnScaleAnim?.play(oa1)?.with(oa2)
            mBtnScaleAnim?.duration = 900
        }

        // Starts the pulse when it is not running. Otherwise, if it is paused, this resumes it.
        if (!mBtnScaleAnim!!.isRunning) {
            mBtnScaleAnim?.start()
        } else if (mBtnScaleAnim!!.isPaused) {
            mBtnScaleAnim?.resume()
        }
    }

    /**
     * The destination is the coin view's window position shifted by its left and top padding.
     */
    private fun startCoinFly() {
        val location1 = IntArray(2)
        coinView.getLocationInWindow(location1)
        location1[0] += coinView.paddingLeft
        location1[1] += coinView.paddingTop
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).setDestLocation(location1)

        val location2 = IntArray(2)
        requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).getLocationInWindow(location2)
        val moveX = ScreenUtil.dp2px(20F)
        val moveY = ScreenUtil.dp2px(20F)
        // startLocation is filled as x origin, horizontal span, y origin and vertical span, inset
        // by 20 dp on each side and a further 20 dp at the bottom. For example, a 900 px wide grid
        // with no padding and 60 px per 20 dp gives a span of 900 − 120 = 780.
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).startLocation[0] =
            location2[0] - requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).paddingLeft + moveX
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).startLocation[1] =
            requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).width - requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).paddingLeft - requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).paddingRight - moveX * 2
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).startLocation[2] =
            location2[1] + moveX
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).startLocation[3] =
            requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).height - requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).paddingTop - requireView().findViewById<NinePalaceView>(R.id.scratch_nine_palace_view).paddingBottom - moveX * 2 - moveY
        requireView().findViewById<CoinFlyFrameLayout>(R.id.coinFlyLayout).startFly()
    }

    /**
     * Pauses rather than cancels, so startBtnScaleAnim can resume the same set.
     */
    private fun stopBtnScaleAnim() {
        if (mBtnScaleAnim != null && mBtnScaleAnim!!.isRunning) {
            mBtnScaleAnim?.pause()
        }
    }

    /**
     * Passes activity results to the open reward dialog, but only when the network is up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        mRewardDialog?.reportOfferIfNeed(requireActivity(), requestCode)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Back closes the activity only while online.
            requireView().findViewById<ImageView>(R.id.back) -> {
                if (NetworkChecker.isNetworkAvailable(activity)) {
                    requireActivity().finish()
                }
            }
            requireView().findViewById<TextView>(R.id.rule_enter) -> {
                requireView().findViewById<FrameLayout>(R.id.rule_layout).setVisible(true)
            }
            requireView().findViewById<ImageView>(R.id.rule_close) -> {
                requireView().findViewById<FrameLayout>(R.id.rule_layout).setVisible(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated through data binding, but only the root view is kept.
        val binding = DataBindingUtil.inflate<FragmentNewScratchBinding>(inflater, R.layout.fragment_new_scratch, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the last successful login was more than 600,000 ms (ten minutes) ago, setup waits for
        // a login-finished broadcast; otherwise it runs now. EventBus registration happens on both
        // paths.
        if (System.currentTimeMillis() - SpManager.getInstance().getLong("key_login_succeed_time", 0L) > 10 * 60 * 1000) {
            initBroadcast()
        } else {
            init()
        }
        EventBusUtil.register(this)
    }

    private fun init() {
        initView()
        initData()
    }

    /**
     * The receiver is created once and runs the full init each time a login-finished action
     * arrives.
     */
    private fun initBroadcast() {
        LogUtil.d(getLogTag(), "刮刮卡 | 注册登陆广播")
        if (mLoginReceiver == null) {
            mLoginReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (ActionConfig.LOGIN_FINISH == intent?.action) {
                        LogUtil.d(getLogTag(), "刮刮卡 | 收到登陆成功")
                        init()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(ActionConfig.LOGIN_FINISH)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mLoginReceiver!!, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending ticks and the pulse, then unregisters the receiver and the EventBus
        // subscriber set up in onViewCreated.
        countDown.removeCallbacksAndMessages(null)
        mBtnScaleAnim?.cancel()
        mBtnScaleAnim = null

        mLoginReceiver?.let {
            LogUtil.d(getLogTag(), "刮刮卡 | 注销登陆广播")
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        EventBusUtil.unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the guide animation only while it is visible. onResume restarts it if the guide
        // is still pending.
        if (requireView().findViewById<LottieAnimationView>(R.id.scratch_guidance).isVisible()) {
            requireView().findViewById<LottieAnimationView>(R.id.scratch_guidance).pauseAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        // The login overlay is shown whenever the user is not logged in on resume.
        if (AccountManager.isLoggedIn()) {
            requireView().findViewById<View>(R.id.weChatLoginView).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.weChatLoginView).visibility = View.VISIBLE
        }
        if (!GuidanceHelper.isGuided(GuidanceType.SCRATCH_PLAY)) {
            requireView().findViewById<LottieAnimationView>(R.id.scratch_guidance).setVisible(true)
            requireView().findViewById<LottieAnimationView>(R.id.scratch_guidance).playAnimation()
        }
    }

    /**
     * Time the scratch tab was entered, or 0 when it is not active.
     */
    private var mEnterTime = 0L
    private var lastTabClickEvent: EventTab? = null

    /**
     * Measures time spent on the scratch tab. A repeated SCRATCH event does not reset the start
     * time. Leaving reports minutes with two decimals: 95,999 ms becomes 95 whole seconds, then 95
     * / 60 = "1.58".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabClickEvent(event: EventTab) {
        when (event) {
            EventTab.SCRATCH -> {
                if (lastTabClickEvent != event) {
                    mEnterTime = System.currentTimeMillis()
                    LogUtil.i(getLogTag(), "tab切换 | 进入刮刮卡 | $mEnterTime")
                }
            }
            else -> {
                if (mEnterTime != 0L) {
                    val time = String.format("%.2f", (System.currentTimeMillis() - mEnterTime) / 1000 / 60f)
                    StatReporter.getInstance().onEventWithParams("刮刮卡_关闭_点击", "30087",
                        StatParam("event_info", time))
                    LogUtil.i(getLogTag(), "tab切换 | 退出刮刮卡 | $time")
                }
                mEnterTime = 0L
            }
        }
        lastTabClickEvent = event
    }

    /**
     * True while a scratch reward dialog is open. onMoveToBack reads it.
     */
    var isGameFinishByRedPacket = false
    /**
     * Index into prizeLevel of the tapped bonus box. It is range-checked in playAdSuccess and
     * reported 1-based in stats.
     */
    var clickExtraAwardIndex = 0

    /**
     * 根据刮卡次数计算额外奖励进度(0~30)，并为可领取的宝箱启动提示动画
     */
    private fun updatePremiums(isFullOpen:Boolean){
        // The count comes from currentLevel when present; otherwise it falls back to the stored
        // TodayScratchTimes. isFullOpen adds the card just finished, and on the fallback path the
        // new value is also saved.
        val todayScratchTimes = when {
            mGameValueResult?.data?.currentLevel!=null-> mGameValueResult?.data?.currentLevel!!.let {
                if (isFullOpen) it + 1 else it
            }
            else -> {
                SpDefaults.getInt("TodayScratchTimes", 0).let {
                    if (isFullOpen) {
                        (it + 1).also {
                            SpDefaults.putInt("TodayScratchTimes", it)
                        }
                    } else it
                }
            }
        }
        var score = 0f
        var level0=0
        var level1=0
        var level2=0

        if(prizeLevel.size==3){
            level0 = prizeLevel[0].level
            level1 = prizeLevel[1].level
            level2 = prizeLevel [2].level
            // Ranges are checked in order, so a boundary value falls into the lower tier. With
            // tiers 5, 10 and 20: 7 times gives (7−5)/5×10+10 = 14, 5 times gives 10, 25 times
            // gives 30, and a negative count gives 0.
            score = when (todayScratchTimes) {
                in 0..level0 -> todayScratchTimes * 1f / level0 * 10f
                in level0..level1 -> (todayScratchTimes - level0) * 1f / (level1 - level0) * 10f + 10f
                in level1..level2 -> (todayScratchTimes - level1) * 1f / (level2 - level1) * 10f + 20f
                in level2..Int.MAX_VALUE -> 30f
                else -> 0f
            }
            requireView().findViewById<ConstraintLayout>(R.id.scratch_parent).findViewById<ExtraAwardProgressBar>(R.id.extra_award_progress).setProgress(score)
        }
        for (bean in prizeLevel){
            if((todayScratchTimes>=bean.level)&&!bean.taken){
                startTipAnimation(bean.layout)
            }
        }
    }

    /**
     * Reward type from RewardResolver. Values 1, 2 and 3 pick the report label in onMoveToBack;
     * any other value reports nothing.
     */
    private var rewardDialogType: Int = 1

    override fun onMoveToBack() {
        super.onMoveToBack()
        // Reports leaving the app only while a scratch reward dialog is open and this fragment is
        // resumed.
        if (isGameFinishByRedPacket && isResumed) {
            when (rewardDialogType) {
                1 -> {
                    MoveToBackReporter.report("刮刮乐金币-领取-跳出")
                }
                2 -> {
                    MoveToBackReporter.report("刮刮乐双倍金币-领取-跳出")
                }
                3 -> {
                    MoveToBackReporter.report("刮刮乐额外金币-领取-跳出")
                }
            }
        }
    }

    /**
     * Bonus tiers in display order, rebuilt by initPrizeLevel and read by updatePremiums and
     * playAdSuccess.
     */
    private val prizeLevel = arrayListOf<ExtraAwardBean>() // 添加宝箱等级列表

    /**
     * Rebuilds the three tiers from the pass-award list, pairing each with its box and label view.
     * A null field throws inside the try; the exception is printed, and the list keeps only the
     * tiers added before it.
     */
    private fun initPrizeLevel(levels: List<PassAwardResult>) {
        try {
            // 清空等级列表!
            prizeLevel.clear()
            var data = levels[0].level!!
            var amount = levels[0].amount!!
            var taked = levels[0].taked!! == 1
            var parent = requireView().findViewById<ConstraintLayout>(R.id.scratch_parent)
            var box1 = parent.findViewById<View>(R.id.extra_award_layout_1)
            var txt1 = parent.findViewById<TextView>(R.id.extra_award_progress_txt_1)
            prizeLevel.add(ExtraAwardBean(1, data, amount, taked, box1,txt1))

            data = levels[1].level!!
            amount = levels[1].amount!!
            taked = levels[1].taked!! == 1
            var box2 = parent.findViewById<View>(R.id.extra_award_layout_2)
            var txt2 = parent.findViewById<TextView>(R.id.extra_award_progress_txt_2)
            prizeLevel.add(ExtraAwardBean(2, data, amount, taked, box2,txt2))

            data = levels[2].level!!
            amount = levels[2].amount!!
            taked = levels[2].taked!! == 1
            var box3 = parent.findViewById<View>(R.id.extra_award_layout_3)
            var txt3 = parent.findViewById<TextView>(R.id.extra_award_progress_txt_3)
            prizeLevel.add(ExtraAwardBean(5, data, amount, taked, box3,txt3))

            // Each label shows its tier threshold. Taken boxes are drawn at half alpha with their
            // wobble cleared, and every box gets a click listener carrying its index.
            for ((index, item) in prizeLevel.withIndex()){
                item.progressText.text=item.level.toString()
                item.layout.alpha = if (item.taken) 0.5f else 1f
                if (item.taken) {
                    item.layout.clearAnimation()
                }
                // 点击宝箱弹出额外红包
                item.layout.setOnClickListener(ExtraClickListener(item, index, this))
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Wobbles the view between −20° and +20° around its centre, reversing every 80 ms without end.
     * clearAnimation stops it.
     */
    private fun startTipAnimation(v: View) {
        val animation = RotateAnimation(-20f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            repeatCount = Animation.INFINITE
            duration = 80
            repeatMode = Animation.REVERSE
        }
        v.startAnimation(animation)
    }

    /**
     * Reward dialog for a claimed bonus tier. Its stat source is 3, where the scratch dialog uses
     * 1. Unlike showRewardDialog, it does not set isGameFinishByRedPacket or read getReportReturn.
     */
    private fun showDialog(reportReturn: ReportReturn) {
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        coinViewTv.setCoin(mCoinNum)

        val adInfo = AdInfo().apply {
            dialog_id = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANG)
            double_id = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANGFANBEI)
            rvideo_id = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANGHOU)
        }
        val type=when{
            reportReturn.amountExtra>0->{2}
            reportReturn.canDouble->{1}
            else->{0}
        }
        StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_展示", "30196",
            StatParam("source",3), StatParam("type",type))
        mRewardDialog = RandomCoinTaskHelper.showRewardDialog(this.requireActivity(), getTask(), adInfo, reportReturn, object : RandomCoinTaskHelper.TaskDialogListener {
            override fun onComplete() {
            }

            // Doubling adds coins, swaps in the next round, redraws the card and refreshes tier
            // states.
            override fun onDoubled(coinNum: Int) {
                mCoinNum += coinNum
                coinViewTv.setCoin(mCoinNum)
                mGameValueResult = mNextGameValueResult
                initScratchView()
                // 更新等级状态
                updatePremiums(false)
                playMusic()
            }

            override fun onAdResult(isContinue: Boolean) {
                // Keeps the current round when no next round has arrived yet.
                if (mNextGameValueResult != null) {
                    mGameValueResult = mNextGameValueResult
                }
                initScratchView()
            }

            override fun onAction(dialogAction: DialogAction?) {
            }
        })
        if(mGameValueResult?.data?.ads?.actual?.video==1){
            RandomCoinTaskHelper.showAd(this.requireActivity(), GoldStatusData().apply {
                before = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.TANKUANGQIAN)
            }, { }, object : AdListener {
                override fun onAdClicked(style: String?, ad: Ad?) {
                    mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,2,ad?.adId)
                }
                override fun onAdClosed(style: String?, isReward: Boolean, ad: Ad?) {
                    playMusic()
                }
                override fun onAdShow(style: String?, ad: Ad?) {
                    mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,1,ad?.adId)
                }
                override fun onAdShowFailure(style: String?, ad: Ad?) {
                    mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,0,ad?.adId)
                }
                override fun onAdRewarded(style: String?, ad: Ad?) {
                }
                override fun onNative(style: String?, view: View?, ad: Ad?) {
                }
            })
        }
    }

    /**
     * Chooses which branch playAdSuccess takes and which stat the close button sends.
     */
    var isRedPacketShowByExtra = false // 红包是否由额外宝箱弹出

    /**
     * Guards the OK button so a second tap cannot request another ad while one is pending.
     */
    private var adLoading = false // 广告是否正在加载

    /**
     * Shows a non-cancelable red-packet dialog for the given amount; OK plays an ad before paying
     * out.
     */
    fun showExtraRedPacket(money: String) {
        var redPacketDialog: ExtraRedPacketDialog? = null
        val okListener = View.OnClickListener {
            if (adLoading) {
                return@OnClickListener
            }
            if (!NetworkChecker.isNetworkAvailable(activity)) {
                return@OnClickListener
            }
            adLoading = true
            val adId = AdIdManager.getAdId(ShellPosition.GUAGUAKA,AdKey.EWAIJIANGLI)
            activity?.let { fragmentActivity ->
                AdManager.showAd(fragmentActivity, adId, object : AdListener {
                    override fun onAdClosed(style: String?, isReward: Boolean, ad: Ad?) {
                        redPacketDialog?.dismissAllowingStateLoss()
                        playAdSuccess(isReward)
                        playMusic()
                        adLoading = false
                    }

                    override fun onAdShow(style: String?, ad: Ad?) {
                        LogUtil.d("onAdShow", "onAdShow")
                        adLoading = false
                        redPacketDialog?.dismissAllowingStateLoss()
                    }

                    override fun onAdShowFailure(style: String?, ad: Ad?) {
                        redPacketDialog?.dismissAllowingStateLoss()
                        if (adLoading) {
                            playAdSuccess(false)
                        }
                        adLoading = false
                    }

                    override fun onAdClicked(style: String?, ad: Ad?) {
                    }

                    override fun onAdRewarded(style: String?, ad: Ad?) {
                    }

                    override fun onNative(style: String?, view: View?, ad: Ad?) {
                    }
                })
            }
        }
        // Closing a bonus-box packet only logs. Closing the scratch-end packet also swaps in the
        // next round and redraws the card.
        val closeListener = View.OnClickListener {
            if (isRedPacketShowByExtra) {
                // 限时宝箱
                StatReporter.getInstance().onEventWithParams("刮刮卡_额外红包_关闭_点击", "30192",
                    StatParam("source", "${clickExtraAwardIndex + 1}"))
            } else {
                // 刮刮乐结束红包
                StatReporter.getInstance().onEvent("刮刮卡_红包奖励_关闭红包信封", "30195")
                mGameValueResult = mNextGameValueResult
                initScratchView()
            }
        }
        redPacketDialog = ExtraRedPacketDialog(okListener, closeListener, "额外奖励", String.format("%s元", money))
        redPacketDialog?.isCancelable = false
        redPacketDialog?.show(childFragmentManager, "TAG_RED_PACKET_DIALOG")
        playMusic()
    }

    override fun onBackClick(): Boolean {
        // Hides the rules overlay if it is open, then still returns the base class result.
        if (requireView().findViewById<FrameLayout>(R.id.rule_layout).isVisible()) {
            requireView().findViewById<FrameLayout>(R.id.rule_layout).setVisible(false)
        }
        return super.onBackClick()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // On becoming visible, resumes the cool-down helper and puts the grid back on its loading
        // background until the next redraw.
        if (visible) {
            coolDownHelper?.onResume()
            showLoading()
        }
    }

    private fun showLoading() {
        // 九宫格显示加载背景
        requireView().findViewById<FrameLayout>(R.id.scratch_nine_palace_layout).setBackgroundResource(R.drawable.ggk_loading_bg)
    }

    /**
     * Builds the scratch dialog's report. A hit uses the big award, and anything else uses
     * awardExt. The amount is added to mCoinNum, so each call raises the header gold. Extra type 1
     * enables doubling and type 2 carries an extra amount, both read from the next round.
     */
    private fun getReportReturn(): ReportReturn {
        val reportReturn = ReportReturn().apply {
            code = getTask().code
        }
        val hit = mGameValueResult?.data?.extensions?.gameLuckyScratch?.award?.hit
        if(hit!=null&&hit==1){
            reportReturn.awardAmount = mGameValueResult?.data?.extensions?.gameLuckyScratch?.award?.amount!!
        }else{
            val amountExt = mGameValueResult?.data?.extensions?.gameLuckyScratch?.awardExt?.amount!!
            reportReturn.awardAmount = amountExt
        }
        mCoinNum += reportReturn.awardAmount
        reportReturn.currentAmount = mCoinNum
        val extra = mNextGameValueResult?.data?.awardExtra
        if (extra != null) {
            reportReturn.canDouble = extra.type == 1
            reportReturn.power = extra.power
            if (extra.type == 2) {
                reportReturn.amountExtra =extra.amountExtra
            }
        }
        return reportReturn
    }

    /**
     * Fixed task identity passed to every reward dialog and report.
     */
    private fun getTask(): Task {
        return Task().apply {
            code = "ScCard"
            name = "刮刮乐"
        }
    }

    /**
     * Message id for countdown ticks, used both to send and to remove them.
     */
    val countDownFlag = 6578
    /**
     * Seconds left on the lock.
     */
    var unlockTime = 0L
    /**
     * Each tick shows the remaining time and queues the next one a second later. When it reaches
     * zero, the next tick unlocks the card. Starting from 3, the text shows 3 and 2 at once, 1
     * after one second and 0 after two, and the card unlocks after three.
     */
    val countDown = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (unlockTime <= 0L) {
                onCountDownEnd()
                return
            }
            unlockTime--
            requireView().findViewById<TextView>(R.id.scratch_countdown_time).text =
                DateUtil.formatCountDown(unlockTime).toString()

            sendEmptyMessageDelayed(countDownFlag, 1000)
        }
    }

    /**
     * Created once per fragment by initCoolDownHelper.
     */
    private var coolDownHelper: CoolDownHelper? = null

    /**
     * A ViewStub can be inflated only once, so the null guard keeps both stubs from being inflated
     * twice. The listener hides the cool_down_gone group while the cool-down view shows.
     */
    private fun initCoolDownHelper() {
        if (coolDownHelper == null) {
            val coolDownView = requireView().findViewById<ViewStub>(R.id.cool_down_container).inflate()
            val guideView = requireView().findViewById<ViewStub>(R.id.cool_down_guide_container).inflate()
            coolDownHelper = CoolDownHelper(
                activity,
                coolDownView,
                requireView().findViewById(R.id.tv_count_down),
                requireView().findViewById(R.id.rl_ad_click),
                guideView,
                requireView().findViewById(R.id.tv_guide_click),
                requireView().findViewById(R.id.view_guide_icon), TaskType.SCRATCH,
                object : CoolDownListener {
                    override fun onVisible(visible: Boolean) {
                        requireView().findViewById<Group>(R.id.cool_down_gone).visibility =
                            if (visible) View.GONE else View.VISIBLE
                    }

                    // Reports the reward-video result to the presenter as 1 or 0, then unlocks the
                    // scratch data object.
                    override fun onAdResult(`object`: Any?, success: Boolean) {
                        if (`object` is LuckyScratchData) {
                            mGameValuePresenter?.onAdState(GameTypes.luckyScratchType,if(success) 1 else 0, "rvideo")
                            `object`.unLock()
                        }
                    }
                }
            )
        }
    }

    /**
     * An explicit abCountDown overrides the round's countdown. A value of zero or less unlocks
     * immediately. Otherwise old ticks are removed before the first new one is sent, so only one
     * tick chain runs.
     */
    private fun startCountDown(abCountDown: Long? = null) {
        val result = mGameValueResult ?: return
        unlockTime = abCountDown ?: result.data?.countdown!!.toLong()

        if (unlockTime <= 0) {
            onCountDownEnd()
        } else {
            requireView().findViewById<TextView>(R.id.scratch_countdown_time).text =
                DateUtil.formatCountDown(unlockTime).toString()
            countDown.removeMessages(countDownFlag)
            countDown.sendEmptyMessage(countDownFlag)
        }
    }

    private fun initData() {
        // Once constructed, the presenter is expected to hand itself back through setListener. If
        // it does not, the onGameStart calls below do nothing.
        GVPresenter(mGameValueView,viewLifecycleOwner)
        mGameValuePresenter?.onGameStart(GameTypes.luckyScratchType, null)
        mGameValuePresenter?.onGameStart(GameTypes.passAwardGuakaType, null)
    }

    /**
     * 红包打开后领取奖励
     */
    private fun playAdSuccess(isRewardVideo: Boolean) {
        when {
            // 领取额外奖励
            isRedPacketShowByExtra -> {
                // Skips the claim when the tapped index is outside prizeLevel, for example index 3
                // with three tiers.
                if (clickExtraAwardIndex<0||clickExtraAwardIndex+1> prizeLevel.size) return
                val payId = prizeLevel[clickExtraAwardIndex]
                val params = JSONObject().apply {
                    put("level", payId.level)
                    if (!isRewardVideo) {
                        put("noVideo", 1)
                    }
                }
                mGameValuePresenter?.onGameFinish(GameTypes.passAwardGuakaType, params.toString())
                StatReporter.getInstance().onEventWithParams("刮刮卡_获得额外红包_展示", "30193",
                    StatParam("source", "${clickExtraAwardIndex + 1}"))
            }
            // 领取刮刮乐红包奖励
            else -> {
                val award = mNextGameValueResult?.data?.awards
                val params = JSONObject().apply {
                    put("rewardId", award!![0].rewardId.toString())
                }
                val reportReturn = ReportReturn().apply {
                    code = getTask().code
                    awardAmount = award!![0].amount!!.toInt()
                    mCoinNum += awardAmount
                    currentAmount = mCoinNum
                    canDouble = false
                }
                mGameValuePresenter?.onGameStart(GameTypes.luckyScratchType, params.toString())
                StatReporter.getInstance().onEvent("刮刮卡_红包奖励_打开红包信封", "30194")
            }
        }
    }

    companion object
}
