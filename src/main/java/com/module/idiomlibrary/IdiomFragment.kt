/*
 * Runs a one-level-at-a-time idiom fill-in game screen. A game-value presenter reports into
 * gameValueListener: onResult stores the level in mGameValueResult, and updateGameView then shows
 * one of three panels: question, lock countdown or finished. Tapping an answer calls submitAnswer,
 * which sends the choice to the presenter. The presenter's onFinished parks the outcome in
 * mNextGameValueResult and opens the reward dialog, so the old question stays visible underneath.
 * Only when the dialog closes, or the interpretation screen returns OK, does the next result
 * become current and the view get redrawn. The presenter starts at once only if a login succeeded
 * within the last ten minutes; otherwise it waits for a login broadcast.
 */
package com.module.idiomlibrary

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceManager
import com.lanvelia.balance.MyBalance
import com.lanvelia.data.AdInfo
import com.lanvelia.data.GoldStatusData
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.event.EventTab
import com.lanvelia.event.TabSwitchEvent
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.config.ActionConfig
import com.lanvelia.global.manager.MoveToBackReporter
import com.lanvelia.global.manager.RewardResolver
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.DateUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.CoolDownHelper
import com.lanvelia.task.CoolDownListener
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.GuidanceType
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.task.TargetRect
import com.lanvelia.task.TaskType
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.FontUtil
import com.lanvelia.utils.setVisible
import com.lanvelia.view.CoinTextSwitch
import com.module.gamevaluelibrary.GVContractPresenter
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GameValueListener
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.DailyTaskProgress
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.IdiomResult
import com.module.gamevaluelibrary.data.TaskGameCode
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.EventBusUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Random

/**
 * Registered under this ARouter path so other modules can navigate to it. hide controls only the
 * back button's visibility. The class is the click listener for the four answer buttons and the
 * back button.
 */
@Route(path = "/idiomModule/idiomModule/idiomFragment")
class IdiomFragment(val hide: Boolean = true) : BasicFragment(), View.OnClickListener {
    /**
     * Assigned only through the listener's setListener callback. Every call on it uses a safe
     * call, so presenter calls are skipped while it is still null.
     */
    private var mGameValuePresenter: GVContractPresenter? = null
    /**
     * Local coin count shown in coinViewTv. The balance observer overwrites it with the server
     * value. getReportReturn and the dialog's onCoinAdded add to it.
     */
    private var mCoinNum: Int = 0
    /**
     * The level currently on screen. The panel choice, the answer-click guards and the word id
     * sent by submitAnswer all read it.
     */
    private var mGameValueResult: GameValueResult? = null
    /**
     * Outcome of the last answer. It is held back until the reward dialog closes or the
     * interpretation activity returns, and only then copied into mGameValueResult.
     */
    private var mNextGameValueResult: GameValueResult? = null
    /**
     * Created lazily by initBroadcast and unregistered in onDestroy when non-null.
     */
    private var mLoginReceiver: BroadcastReceiver? = null
    /**
     * Holds the dialog passed to onInterpretationClick, so it can be dismissed when the
     * interpretation activity returns RESULT_OK.
     */
    private var mRewardDialog: Dialog? = null
    /**
     * Set by reportLevelExposure when no level has loaded yet. The first updateGameView after data
     * arrives then sends the exposure stat once and clears the flag.
     */
    private var mHasShowRewardDialog: Boolean = false
    /**
     * Dialog returned by RewardDialogFactory. onActivityResult forwards results to it according to
     * its concrete class.
     */
    private var mGoldDialog: Dialog? = null

    /**
     * Built once by initCoolDownHelper, because its constructor inflates ViewStubs and a ViewStub
     * can only be inflated once.
     */
    private var coolDownHelper: CoolDownHelper? = null

    /**
     * True from showDialog until the gold dialog is dismissed. While it is true, onMoveToBack
     * reports that the user left during a reward claim.
     */
    private var awaitingReward: Boolean = false
    /**
     * Set from RewardResolver in showDialog. onMoveToBack maps 1, 2 and 3 to report labels; any
     * other value reports nothing.
     */
    private var rewardType: Int = 1
    /**
     * Lets onVisibilityChanged set the large background only on the first visible pass.
     */
    private var backgroundPending: Boolean = true
    /**
     * Previous tab event, so a repeated IDIOM event does not restart the timer.
     */
    private var lastTabEvent: EventTab? = null
    /**
     * Time the idiom tab was entered; 0 means it is not currently timed.
     */
    private var enterTime: Long = 0
    /**
     * Used only to randomise the maximum-reward text in updateGameView.
     */
    private var mRandom = Random()

    /**
     * These lazy views resolve through requireView on first access, so they must not be touched
     * before onViewCreated.
     */
    private val coinView: View by lazy { requireView().findViewById<View>(R.id.coin_view) }
    private val coinViewTv: CoinTextSwitch by lazy { requireView().findViewById<CoinTextSwitch>(R.id.coin_view_tv) }
    private val mainExchange: TextView by lazy { requireView().findViewById<TextView>(R.id.main_exchange) }

    /**
     * onResult and onFinished normalise the result the same way and then diverge. onResult shows
     * the level at once; onFinished keeps the result as the next level and opens the reward
     * dialog.
     */
    private val gameValueListener = object : GameValueListener {
        override fun onStarted(gameCode: String, mGameValueResult: GameValueResult) {
        }

        // Example: totalLevel 30 with maxLevel 20 is capped to 20. A currentLevel of 20 then
        // counts as full, so the word chain's countDown is replaced by nextCountdown before the
        // cool-down helper is set up.
        override fun onResult(gameCode: String, gameValueResult: GameValueResult) {
            // The loading cover is hidden on every result, including repeats.
            requireView().findViewById<FrameLayout>(R.id.loading_view).visibility = View.GONE
            gameValueResult.data?.extensions?.gameWordChain?.config(gameValueResult.data?.currentLevel, gameValueResult.data?.nextCountdown, gameValueResult.data?.totalLevel)
            // The cap runs only when totalLevel is non-null, and then requires gameWordChain and
            // its maxLevel to be non-null.
            gameValueResult.data?.totalLevel = gameValueResult.data?.totalLevel?.let { minOf(gameValueResult.data?.extensions?.gameWordChain?.maxLevel!!, it) }
            // full is null if either level is missing; only a true value changes the countdown.
            val full = gameValueResult.data?.totalLevel?.let { gameValueResult.data?.currentLevel?.compareTo(it) }?.let { it >= 0 }
            if (full == true) {
                gameValueResult.data?.extensions?.gameWordChain?.countDown = gameValueResult.data?.nextCountdown!!
            }
            // The cool-down helper is created on the first result that has switchOn set, and is
            // reconfigured on every such result.
            if (gameValueResult.data?.extensions?.gameWordChain?.switchOn == true) {
                initCoolDownHelper()
                coolDownHelper?.setup(gameValueResult.data?.extensions?.gameWordChain?.countDown,
                    gameValueResult.data?.extensions?.gameWordChain?.lock,
                    full,
                    gameValueResult.data?.extensions?.gameWordChain)
            }
            // Stored before the redraw because updateGameView reads this field, not its argument.
            mGameValueResult = gameValueResult
            updateGameView()
        }

        override fun onError(gameCode: String?) {
        }

        // Only a no-network toast; no view state changes.
        override fun onHidden(gameCode: String?) {
            if (!NetworkChecker.isNetworkAvailable(activity)) {
                ToastUtil.show(activity, "网络异常")
            }
        }

        // Redraws the current level after the toast check, whatever the network state.
        override fun onReward(gameCode: String, awardDouble: Int?, gameExt: String?) {
            if (!NetworkChecker.isNetworkAvailable(activity)) {
                ToastUtil.show(activity, "网络异常")
            }
            updateGameView()
        }

        override fun onDoubled(gameCode: String?) {
        }

        override fun onClose() {
        }

        // Same normalisation as onResult. The result is stored as the next level rather than
        // shown, because the reward dialog must describe this answer first.
        override fun onFinished(gameCode: String, gameValueResult: GameValueResult) {
            gameValueResult.data?.extensions?.gameWordChain?.config(gameValueResult.data?.currentLevel, gameValueResult.data?.nextCountdown, gameValueResult.data?.totalLevel)
            gameValueResult.data?.totalLevel = gameValueResult.data?.totalLevel?.let { minOf(gameValueResult.data?.extensions?.gameWordChain?.maxLevel!!, it) }
            val full = gameValueResult.data?.totalLevel?.let { gameValueResult.data?.currentLevel?.compareTo(it) }?.let { it >= 0 }
            if (full == true) {
                gameValueResult.data?.extensions?.gameWordChain?.countDown = gameValueResult.data?.nextCountdown!!
            }
            if (gameValueResult.data?.extensions?.gameWordChain?.switchOn == true) {
                initCoolDownHelper()
                coolDownHelper?.setup(
                    gameValueResult.data?.extensions?.gameWordChain?.countDown,
                    gameValueResult.data?.extensions?.gameWordChain?.lock, full,
                    gameValueResult.data?.extensions?.gameWordChain
                )
            }
            // Must be set before showDialog, since getReportReturn builds the dialog's data from
            // this field.
            mNextGameValueResult = gameValueResult
            // Daily progress is recorded after the dialog is opened, on every finished answer,
            // right or wrong.
            showDialog()
            DailyTaskProgress.INSTANCE.completeStep(TaskGameCode.GameWordChain)
            // On the first finished answer of a new day, the date is stamped and both counters are
            // reset to 0. Later answers that day skip the reset.
            val date = SpManager.getInstance().getLong("key_answer_date", 0L)
            if (!DateUtil.isToday(date)) {
                SpManager.getInstance().put("key_answer_date", System.currentTimeMillis())
                SpManager.getInstance().put("key_round_table_num", 0)
                SpManager.getInstance().put("key_scratch_num", 0)
            }
            // Written on every finished answer, not only the first of the day.
            SpManager.getInstance().put("key_idiom_num", 1)
        }

        // The presenter hands itself in here; this is the only place mGameValuePresenter is set.
        override fun setListener(mPresenter: GVContractPresenter) {
            mGameValuePresenter = mPresenter
        }

        override fun updateFlag(gameCode: String, isLock: Boolean) {
        }

        override fun saveFlag(gameCode: String?, isLock: Boolean) {
        }
    }

    /**
     * Seconds left on the lock screen; the handler subtracts one per 1000 ms tick.
     */
    var unlockTime: Long = 0L

    /**
     * The message code the countdown handler posts to itself.
     */
    val countDownFlag = 6578
    /**
     * Example: unlockTime 3 is shown at start. The first message shows 2, then 1 and 0 follow one
     * second apart, and the next tick ends the lock, about three seconds after start.
     */
    val countDown: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (unlockTime <= 0L) {
                // onCountDownEnd clears pending messages, so the chain stops here.
                onCountDownEnd()
            } else {
                unlockTime--
                requireView().findViewById<TextView>(R.id.idiom_countdown).text = "${DateUtil.formatCountDown(unlockTime)}"
                sendEmptyMessageDelayed(countDownFlag, 1000L)
            }
        }
    }

    /**
     * Must run after the view exists; it wires the click targets and binds the coin display to the
     * balance LiveData.
     */
    private fun setupViews() {
        // The spacer is sized to the status-bar height so content starts below it.
        val content = requireView().findViewById<View>(R.id.topStatusHeightView)
        val lp = content.layoutParams
        lp.height = ScreenUtil.getStatusBarHeight()
        requireView().findViewById<View>(R.id.topStatusHeightView).layoutParams = lp

        requireView().findViewById<TextView>(R.id.idiom_answer_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.idiom_answer_2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.idiom_answer_3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.idiom_answer_4).setOnClickListener(this)

        // Even when hidden, the back button keeps its click listener.
        if (hide) {
            requireView().findViewById<ImageView>(R.id.back).setVisible(false)
        }
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(this)
        // An empty listener makes the coin badge clickable without any action.
        coinView.setOnClickListener { }
        mainExchange.setOnClickListener(WithdrawEntryClickListener.instance)

        requireView().findViewById<TextView>(R.id.idiom_countdown).typeface = FontUtil.getTypeface()

        // Bound to the view lifecycle, so updates stop when the view is destroyed. Each update
        // replaces mCoinNum, dropping any local additions.
        BalanceManager.myBalance.observe(viewLifecycleOwner, Observer<MyBalance> {
            mCoinNum = it.gold
            coinViewTv.setCoin(mCoinNum)
        })
    }

    /**
     * True once any answer is selected. onClick uses it to block a second answer until
     * resetTextSelected runs in updateGameView.
     */
    private fun isClickAnswerButton(): Boolean {
        return requireView().findViewById<TextView>(R.id.idiom_answer_1).isSelected || requireView().findViewById<TextView>(R.id.idiom_answer_2).isSelected
                || requireView().findViewById<TextView>(R.id.idiom_answer_3).isSelected || requireView().findViewById<TextView>(R.id.idiom_answer_4).isSelected
    }

    /**
     * Ends the lock: stops ticks, swaps the countdown panel for the question panel and fills in
     * the question.
     */
    private fun onCountDownEnd() {
        countDown.removeCallbacksAndMessages(null)
        requireView().findViewById<ConstraintLayout>(R.id.idiom_countdown_layout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.idiom_content_layout).visibility = View.VISIBLE
        setAnswerData()
        // On the first lock end of each day, saves the date and the current countdown value.
        // updateGameView later locks only when a level's countdown is at least that stored value.
        // Example: with 300 stored, a 200-second countdown skips the lock panel, while 300 shows
        // it.
        val key = SpManager.getInstance().get("key_save_idiom_lock_date", "")
        val today = DateUtil.format(System.currentTimeMillis())
        if (today != key) {
            //保存当前日期
            SpManager.getInstance().put("key_save_idiom_lock_date", today)
            SpManager.getInstance().put("key_idiom_lock_time", mGameValueResult?.data?.countdown!!)
        }
    }

    /**
     * An explicit countDown overrides the level's own countdown. Without one, the level's
     * countdown must be non-null.
     */
    private fun startCountDown(countDown: Long? = null) {
        if (mGameValueResult != null) {
            unlockTime = countDown ?: mGameValueResult?.data?.countdown!!.toLong()
            // Zero or negative unlocks straight away without posting a tick.
            if (unlockTime <= 0L) {
                onCountDownEnd()
            } else {
                requireView().findViewById<TextView>(R.id.idiom_countdown).text = "${DateUtil.formatCountDown(unlockTime)}"
                // The first tick is posted with no delay, so the first decrement happens almost at
                // once.
                this.countDown.sendEmptyMessage(countDownFlag)
            }
        }
    }

    /**
     * Does nothing without network. With a level loaded, it refreshes balances and reports the
     * 1-based number of the next question while levels remain. Without data, it defers the report
     * via mHasShowRewardDialog.
     */
    fun reportLevelExposure() {
        if (NetworkChecker.isNetworkAvailable(activity)) {
            if (mGameValueResult != null) {
                BalanceManager.updateBalances()
                if (mGameValueResult?.data?.currentLevel!! < mGameValueResult?.data?.totalLevel!!) {
                    StatReporter.getInstance().onEventWithParams("成语_成语页_展示", "30066", StatParam("event_info", "${(mGameValueResult?.data?.currentLevel!! + 1)}")) //当前题目
                }
            } else {
                mHasShowRewardDialog = true
            }
        }
    }

    /**
     * Playback volume falls as the music stream volume rises. Each player releases itself when
     * playback completes.
     */
    private fun playCoinSound() {
        activity?.let {
            if (it.resources != null) {
                val mp = MediaPlayer.create(it, com.lanvelia.R.raw.money_sdk_coin_down)
                val mAudioManager = it.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                val volumeCurrent = mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                val volumeMax = mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
                // Example: stream volume 5 of 15 gives 1 - 5/16 = 0.6875, and 15 of 15 gives
                // 0.0625. The +1 keeps the divisor non-zero when the maximum reads 0, which gives
                // full volume.
                val volume = 1 - volumeCurrent.toFloat() / (volumeMax + 1)
                mp.setVolume(volume, volume)
                mp.setOnCompletionListener { player -> player.release() }
                mp.start()
            }
        }
    }

    /**
     * Both each button and its parent layout are cleared, since onClick selects both. This
     * re-enables answering via isClickAnswerButton.
     */
    private fun resetTextSelected() {
        requireView().findViewById<TextView>(R.id.idiom_answer_1).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.idiom_answer_layout_1).isSelected = false
        requireView().findViewById<TextView>(R.id.idiom_answer_2).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.idiom_answer_layout_2).isSelected = false
        requireView().findViewById<TextView>(R.id.idiom_answer_3).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.idiom_answer_layout_3).isSelected = false
        requireView().findViewById<TextView>(R.id.idiom_answer_4).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.idiom_answer_layout_4).isSelected = false
    }

    /**
     * The board is updated only when both words exist, but the "?" placeholder is always set. The
     * option string is split on commas and only the first four parts go to the buttons. Example:
     * "a,b,c" fills three buttons and leaves the fourth with its previous text.
     */
    private fun setAnswerData() {
        mGameValueResult?.let { gameValueResult ->
            //题目数据
            val word1 = gameValueResult.data?.extensions?.gameWordChain?.word?.word1
            val word2 = gameValueResult.data?.extensions?.gameWordChain?.word?.word2
            //选项
            val optionStr = gameValueResult.data?.extensions?.gameWordChain?.word?.option
            if (word1 != null && word2 != null) {
                requireView().findViewById<IdiomView>(R.id.idiom_view).updateData(word1, word2)
            }
            requireView().findViewById<IdiomView>(R.id.idiom_view).setInputData("?")

            optionStr?.split(",")?.forEachIndexed { index, option ->
                when (index) {
                    0 -> requireView().findViewById<TextView>(R.id.idiom_answer_1).text = option
                    1 -> requireView().findViewById<TextView>(R.id.idiom_answer_2).text = option
                    2 -> requireView().findViewById<TextView>(R.id.idiom_answer_3).text = option
                    3 -> requireView().findViewById<TextView>(R.id.idiom_answer_4).text = option
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Builds the reward data from the next result, opens the reward dialog and marks a reward as
     * pending. It also shows an extra ad when the current level's ad config asks for video.
     */
    private fun showDialog() {
        getReportReturn().apply {
            coinViewTv.setCoin(mCoinNum)
            // Example: amountExtra 5 gives type 2 whatever canDouble is; no extra and canDouble
            // true gives 1; otherwise 0.
            val type = if (this.amountExtra > 0) 2 else (if (this.canDouble) 1 else 0)
            StatReporter.getInstance().onEventWithParams("弹窗_奖励弹窗_展示", "30196", StatParam("source", 2), StatParam("type", type))
            val adInfo = AdInfo().also {
                it.dialog_id = AdIdManager.getAdId(ShellPosition.CHENGYU, AdKey.TANKUANG)
                it.double_id = AdIdManager.getAdId(ShellPosition.CHENGYU, AdKey.TANKUANGFANBEI)
                it.rvideo_id = AdIdManager.getAdId(ShellPosition.CHENGYU, AdKey.TANKUANGHOU)
            }

            mGoldDialog = RewardDialogFactory.show(
                requireActivity(),
                adInfo,
                this, isRight, object : RewardDialogFactory.Listener {
                    // Adds coins locally and plays the sound; the balance observer may later
                    // overwrite this.
                    override fun onCoinAdded(number: Int) {
                        mCoinNum += number
                        coinViewTv.setCoin(mCoinNum)
                        playCoinSound()
                    }

                    override fun onContinueClick(action: DialogAction?) {
                        if (isRight) {
                            StatReporter.getInstance().onEvent("成语答对_继续答题_点击", "30068")
                        } else {
                            StatReporter.getInstance().onEvent("成语_失败_继续答题_点击", "30069")
                        }
                    }

                    // The point where the next level becomes current. Reaching level 19 or more
                    // also posts a switch to tab 0. Example: currentLevel 19 after this answer
                    // switches tabs.
                    override fun onClosed(next: Boolean) {
                        mRewardDialog = null
                        mGameValueResult = mNextGameValueResult
                        updateGameView()
                        if (!GuidanceHelper.isGuided(GuidanceType.HOME)) {
                            EventBusUtil.post(GuidanceType.HOME)
                        }
                        if (mGameValueResult?.data?.currentLevel!! >= 19) {
                            EventBusUtil.post(TabSwitchEvent(0))
                        }
                    }

                    // The dialog is kept so it can be dismissed when the interpretation activity
                    // returns OK.
                    override fun onInterpretationClick(dialog: Dialog) {
                        mRewardDialog = dialog
                        gotoIdiomInterpretation()
                    }

                    override fun onCancel() {
                    }
                })
            // Set after show, so dismissing the dialog by any route ends the pending-reward state.
            mGoldDialog?.setOnDismissListener {
                awaitingReward = false
            }
            // Computed after the dialog is shown and before awaitingReward is set, so onMoveToBack
            // picks the matching label.
            rewardType = RewardResolver.getRewardType(this, adInfo)
            awaitingReward = true
            // This check reads the ad config of the level still on screen (mGameValueResult), not
            // the next one.
            if (mGameValueResult?.data?.ads?.actual?.video == 1) {
                val ggsd = GoldStatusData().also {
                    it.before = AdIdManager.getAdId(ShellPosition.CHENGYU, AdKey.TANKUANGQIAN)
                }
                // Ad state is reported to the presenter as 1 for shown, 0 for failed and 2 for
                // clicked. Closing the ad plays the coin sound whether or not it rewarded.
                RandomCoinTaskHelper.showAd(requireActivity(), ggsd, { }, object : AdListener {
                    override fun onAdShow(code: String?, ad: Ad?) {
                        mGameValuePresenter?.onAdState(GameTypes.eventsLhType, 1, ad?.getAdType())
                    }

                    override fun onAdShowFailure(code: String?, ad: Ad?) {
                        mGameValuePresenter?.onAdState(GameTypes.eventsLhType, 0, ad?.getAdType())
                    }

                    override fun onAdRewarded(code: String?, ad: Ad?) {
                    }

                    override fun onNative(code: String?, view: View?, ad: Ad?) {
                    }

                    override fun onAdClosed(code: String?, reward: Boolean, ad: Ad?) {
                        playCoinSound()
                    }

                    override fun onAdClicked(code: String?, ad: Ad?) {
                        mGameValuePresenter?.onAdState(GameTypes.eventsLhType, 2, ad?.getAdType())
                    }
                })
            }
        }
    }

    /**
     * The 500 ms delay gives the answer area time to be laid out, so its global rect is non-empty
     * when posted as the guidance target.
     */
    fun showIdiomDetailGuidance() {
        MainHandler.scheduleDelayed(500L) {
            val rect = Rect()
            requireView().findViewById<ConstraintLayout>(R.id.idiom_answer_layout).getGlobalVisibleRect(rect)
            EventBusUtil.post(TargetRect(rect))
        }
    }

    /**
     * Reports only while a reward is pending and the fragment is resumed, labelled by rewardType.
     */
    override fun onMoveToBack() {
        super.onMoveToBack()
        if (awaitingReward && isResumed) {
            when (rewardType) {
                1 -> {
                    MoveToBackReporter.report("猜成语金币-领取-跳出")
                }
                2 -> {
                    MoveToBackReporter.report("猜成语双倍金币-领取-跳出")
                }
                3 -> {
                    MoveToBackReporter.report("猜成语额外金币-领取-跳出")
                }
            }
        }
    }

    /**
     * 0x200 is the request code used by gotoIdiomInterpretation. An OK result there dismisses the
     * kept dialog and advances the level.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x200) {
                mRewardDialog?.dismiss()
                mRewardDialog = null
                mGameValueResult = mNextGameValueResult
                updateGameView()
            }
        }
        // The gold dialog gets every result, for any request or result code, but only when the
        // network is up.
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        mGoldDialog?.let {
            if (it is IdiomGoldRewardDialog) {
                it.reportOfferIfNeed(requireActivity(), requestCode)
            } else if (it is IdiomWrongGoldRewardDialog) {
                it.handleActivityResult(requireActivity(), requestCode)
            }
        }
    }

    /**
     * An answer is accepted only if none is selected yet, levels remain and no lock countdown is
     * running. The level fields must already be loaded, since they are unwrapped with !!.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<TextView>(R.id.idiom_answer_1) || v == requireView().findViewById<TextView>(R.id.idiom_answer_2) || v == requireView().findViewById<TextView>(R.id.idiom_answer_3) || v == requireView().findViewById<TextView>(R.id.idiom_answer_4)) {
            if (!isClickAnswerButton() && mGameValueResult?.data?.currentLevel!! < mGameValueResult?.data?.totalLevel!! && unlockTime <= 0L) {
                // A user who is not logged in is sent to login, and the tap selects nothing.
                if (!AccountManager.isLoggedIn()) {
                    ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
                    return
                }

                // Selecting the button and its parent locks further taps until the next redraw.
                val isClick = v as TextView
                if (!isClick.isSelected) {
                    isClick.isSelected = true
                    (isClick.parent as ViewGroup).isSelected = true
                    //选择答案
                    submitAnswer(isClick.text.toString())
                    // The stat uses the 1-based number of the question just answered.
                    StatReporter.getInstance().onEventWithParams("成语_答案_点击", "30067", StatParam("event_info", "${(mGameValueResult?.data?.currentLevel!! + 1)}")) //当前题目
                }
            }
        } else if (v == requireView().findViewById<ImageView>(R.id.back)) {
            //返回
            if (NetworkChecker.isNetworkAvailable(activity)) {
                // Leaving is allowed only with network available.
                requireActivity().finish()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_idiom, container, false)
    }

    /**
     * On every visible pass the cool-down helper is resumed. The background is assigned once: a
     * drawable on API 23 and above, a solid colour below.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            coolDownHelper?.onResume()
            if (backgroundPending) {
                backgroundPending = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requireView().findViewById<View>(R.id.idiom_bg).setBackgroundResource(R.drawable.bg_idiom)
                } else {
                    requireView().findViewById<View>(R.id.idiom_bg).setBackgroundColor(Color.parseColor("#FFEFC88E"))
                }
            }
        }
    }

    /**
     * Kotlin evaluates the arguments left to right, so each ViewStub is inflated before the
     * lookups listed after it run. The null check keeps the stubs from being inflated twice.
     */
    private fun initCoolDownHelper() {
        if (coolDownHelper == null) {
            coolDownHelper = CoolDownHelper(
                activity,
                (requireView().findViewById<ViewStub>(R.id.cool_down_container)).inflate(),
                requireView().findViewById<TextView>(R.id.tv_count_down),
                requireView().findViewById<RelativeLayout>(R.id.rl_ad_click),
                (requireView().findViewById<ViewStub>(R.id.cool_down_guide_container)).inflate(),
                requireView().findViewById<View>(R.id.tv_guide_click),
                requireView().findViewById<View>(R.id.view_guide_icon),
                TaskType.IDIOM,
                object : CoolDownListener {
                    // Only IdiomResult payloads are handled. The rewarded flag is reported as 1 or
                    // 0 before the result is unlocked; other types are ignored.
                    override fun onAdResult(gameType: Any?, isRewarded: Boolean) {
                        when (gameType) {
                            is IdiomResult -> {
                                mGameValuePresenter?.onAdState(GameTypes.eventsLhType, if (isRewarded) 1 else 0, "rvideo")
                                gameType.unLock()
                            }
                        }
                    }

                    // INVISIBLE rather than GONE keeps the answer area's space, so the layout does
                    // not shift.
                    override fun onVisible(visible: Boolean) {
                        // The answers are held while the cool-down cover shows.
                        requireView().findViewById<View>(R.id.idiom_answer_layout).visibility =
                            if (visible) View.INVISIBLE else View.VISIBLE
                    }
                }
            )
        }
    }

    /**
     * Stops pending countdown ticks, unregisters the login receiver if one was made, and leaves
     * EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDown.removeCallbacksAndMessages(null)
        mLoginReceiver?.let {
            LogUtil.info(logTag, "成语 | 注销登陆广播")
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        EventBusUtil.unregister(this)
    }

    /**
     * Marks the idiom page guided on each resume. The play tutorial is scheduled again on every
     * resume until IDIOM_PLAY is marked guided.
     */
    override fun onResume() {
        super.onResume()
        GuidanceHelper.markGuided(GuidanceType.IDIOM)
        if (!GuidanceHelper.isGuided(GuidanceType.IDIOM_PLAY)) {
            // 第一次点击进入成语页面加载教程
            showIdiomDetailGuidance()
        }
    }


    /**
     * Delivered on the main thread. Entering IDIOM from another tab starts the timer, and any
     * other tab reports the minutes spent if a timer was running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabClickEvent(mTabClickEvent: EventTab) {
        when (mTabClickEvent) {
            EventTab.IDIOM -> if (lastTabEvent !== mTabClickEvent) {
                enterTime = System.currentTimeMillis()
                LogUtil.debug(logTag, "tab切换 | 进入成语 | ${enterTime}")
            }
            else -> {
                if (enterTime != 0L) {
                    // The millisecond difference is divided by 1000 as a Long first, which drops
                    // partial seconds. Example: 150 999 ms becomes 150 s, and 150 / 60 gives
                    // "2.50".
                    val formatTime = String.format("%.2f", (System.currentTimeMillis() - enterTime) / 1000 / 60.0f)
                    StatReporter.getInstance().onEventWithParams("成语_成语页_打开成语到离开成语的时间", "30065", StatParam("event_info", formatTime))
                    LogUtil.debug(logTag, "tab切换 | 退出成语 | $formatTime")
                }
                enterTime = 0
            }
        }
        lastTabEvent = mTabClickEvent
    }

    /**
     * If the saved login-success time is missing (0) or more than 600 000 ms old, the screen waits
     * for LOGIN_FINISH before starting the presenter. EventBus registration comes last, after the
     * views are wired.
     */
    override fun onViewCreated(viewToInflate: View, saveInstance: Bundle?) {
        super.onViewCreated(viewToInflate, saveInstance)
        setupViews()

        // 10分钟校验逻辑
        if (System.currentTimeMillis() - SpManager.getInstance().getLong("key_login_succeed_time", 0L) > 600000L) {
            initBroadcast()
        } else {
            initPresenter()
        }

        EventBusUtil.register(this)
    }

    /**
     * Has a side effect: it adds this answer's award to mCoinNum before copying it into
     * currentAmount. Example: 100 coins plus an award of 30 gives currentAmount 130.
     */
    fun getReportReturn(): ReportReturn {
        return ReportReturn().apply {
            code = getTask().code
            if (mNextGameValueResult?.data?.awards != null) {
                // A null first award marks the answer wrong; a non-null one needs a non-null
                // amount.
                if (mNextGameValueResult?.data?.awards?.get(0) != null) {
                    awardAmount = mNextGameValueResult?.data?.awards?.get(0)!!.amount!!.toInt()
                    isRight = true
                } else {
                    isRight = false
                }
            } else {
                isRight = false
            }
            mCoinNum += awardAmount
            currentAmount = mCoinNum
            val extra = mNextGameValueResult?.data?.awardExtra
            if (extra != null) {
                val type = extra.type
                // canDouble is true only for type 1, amountExtra is copied only for type 2, and
                // power is copied for any type.
                canDouble = type == 1
                power = extra.power
                if (type == 2) {
                    amountExtra = extra.amountExtra
                }
            }
        }
    }

    /**
     * The task code and name are fixed for every report from this screen.
     */
    fun getTask(): Task {
        return Task().apply {
            code = "wordChain"
            name = "成语填词"
        }
    }

    /**
     * Requires at least two word details on the current level. The result comes back through
     * onActivityResult under request code 0x200.
     */
    private fun gotoIdiomInterpretation() {
        val bundle = Bundle()
        bundle.putParcelable("idiomDetail1", mGameValueResult?.data?.extensions?.gameWordChain?.wordDetails!![0])
        bundle.putParcelable("idiomDetail2", mGameValueResult?.data?.extensions?.gameWordChain?.wordDetails!![1])
        ARouterHelper.navigateForResult("/idiomModule/idiomModule/idiomInterpretationActivity", bundle, activity, 0x200)
    }

    /**
     * Each call builds a new GVPresenter. The start call works only if that presenter has already
     * passed itself to setListener.
     */
    private fun initPresenter() {
        GVPresenter(gameValueListener, viewLifecycleOwner)
        mGameValuePresenter?.onGameStart(GameTypes.eventsLhType, null)
    }

    /**
     * The receiver object is created once, and each LOGIN_FINISH starts the presenter.
     */
    private fun initBroadcast() {
        LogUtil.info(logTag, "成语 | 注册登陆广播")
        if (mLoginReceiver == null) {
            mLoginReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (ActionConfig.LOGIN_FINISH == intent?.action) {
                        LogUtil.info(logTag, "成语 | 收到登陆成功")
                        initPresenter()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(ActionConfig.LOGIN_FINISH)
        // Registered on the same context that onDestroy later uses to unregister it.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mLoginReceiver!!, intentFilter)
    }

    /**
     * Redraws from mGameValueResult only; with no level loaded it does nothing.
     */
    private fun updateGameView() {
        mGameValueResult?.let {
            resetTextSelected()
            if (mHasShowRewardDialog) {
                mHasShowRewardDialog = false
                StatReporter.getInstance().onEventWithParams("成语_成语页_展示", "30066", StatParam("event_info", "${(mGameValueResult?.data?.currentLevel!! + 1)}")) //当前题目
            }

            requireView().findViewById<TextView>(R.id.idiom_game_finish_tips).text = "恭喜完成${it.data?.totalLevel!!}道成语题\n明日再战！"

            // nextFloat is in [0, 1), so the text ranges from 2.00 to just under 5.00. Example:
            // 0.5 shows 3.50.
            requireView().findViewById<TextView>(R.id.idiom_max_reward).text = String.format("%.2f元", 2 + mRandom.nextFloat() * 3)

            //正常
            if (it.data?.currentLevel!! < it.data?.totalLevel!!) {
                // Locks only when the level's countdown is positive and at least the value saved
                // by onCountDownEnd. With nothing saved, the default 0 means any positive
                // countdown locks.
                if (it.data?.countdown!! > 0 && it.data?.countdown!! >= SpManager.getInstance().get("key_idiom_lock_time", 0)) {
                    //锁定,切换到锁定页
                    requireView().findViewById<ConstraintLayout>(R.id.idiom_content_layout).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.idiom_countdown_layout).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.idiom_game_finished_layout).visibility = View.GONE

                    // Starts ticking from the level's own countdown.
                    startCountDown()

                    // Example: totalLevel 20 and currentLevel 7 show 13 levels left.
                    requireView().findViewById<TextView>(R.id.idiom_answer_index).text = "剩余${(it.data?.totalLevel!! - it.data?.currentLevel!!)}关"
                    requireView().findViewById<TextView>(R.id.idiom_answer_1).text = ""
                    requireView().findViewById<TextView>(R.id.idiom_answer_2).text = ""
                    requireView().findViewById<TextView>(R.id.idiom_answer_3).text = ""
                    requireView().findViewById<TextView>(R.id.idiom_answer_4).text = ""
                } else {
                    //未锁定
                    requireView().findViewById<ConstraintLayout>(R.id.idiom_content_layout).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.idiom_countdown_layout).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.idiom_game_finished_layout).visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.idiom_answer_index).text = "剩余${(it.data?.totalLevel!! - it.data?.currentLevel!!)}关"

                    setAnswerData()
                }
            } else {
                //游戏结束 游戏全部答完
                requireView().findViewById<ConstraintLayout>(R.id.idiom_content_layout).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.idiom_countdown_layout).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.idiom_game_finish).setImageResource(R.drawable.icon_idiom_game_finish)
                requireView().findViewById<ConstraintLayout>(R.id.idiom_game_finished_layout).visibility = View.VISIBLE

                requireView().findViewById<IdiomView>(R.id.idiom_view).clearPanel()
                requireView().findViewById<TextView>(R.id.idiom_answer_1).text = ""
                requireView().findViewById<TextView>(R.id.idiom_answer_2).text = ""
                requireView().findViewById<TextView>(R.id.idiom_answer_3).text = ""
                requireView().findViewById<TextView>(R.id.idiom_answer_4).text = ""

                requireView().findViewById<TextView>(R.id.idiom_answer_index).text = "剩余${(it.data?.totalLevel!! - it.data?.currentLevel!!)}关"
            }
        }
    }

    /**
     * Shows the chosen character on the board first, then sends the answer. wordAnswer is nested
     * as a JSON string, not an object. If the word id is null, org.json drops the id key.
     */
    private fun submitAnswer(answer: String) {
        requireView().findViewById<IdiomView>(R.id.idiom_view).setInputData(answer)
        val extension = JSONObject()
        val wordAnswer = JSONObject()
        wordAnswer.put("id", mGameValueResult?.data?.extensions?.gameWordChain?.word?.id)
        wordAnswer.put("answer", answer)
        extension.put("wordAnswer", wordAnswer.toString())
        mGameValuePresenter?.onGameFinish(GameTypes.eventsLhType, extension.toString())
    }

    companion object
}
