/*
 * Drives the wheel screen from two game codes served through GVPresenter: the wheel's own state
 * and the pass awards. A start click spins the wheel at once and asks the server to finish a
 * round. onFinished stores that result and tells the wheel where to stop. onSpinFinished then
 * shows the reward and redraws the counts from the same result. Pass awards become gift views
 * whose progress follows the wheel's level, and a claim goes through a dialog and an ad before the
 * server call.
 */
package com.module.turntablelibrary

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.base.custom.Ad
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.dalnora.AdListener
import com.elrivel.view.TurntableGuideDialog
import com.lanvelia.ad.AdManager
import com.lanvelia.balance.BalanceManager
import com.lanvelia.dialog.ExtraRedPacketDialog
import com.lanvelia.extra.ExtraAwardBean
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.gamevaluelibrary.GVContractPresenter
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.DailyTaskProgress
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.TaskGameCode
import org.json.JSONObject

/**
 * 大转盘：转盘各格、今日次数与冷却来自数值服务（GameTurnTable__new），抽奖由服务端定格；
 * 玩满次数可开额外红包（GamePassAward）；底部是提现入口与中奖名单
 */
class TurntableFragment : BasicFragment(), TurntableRelativeLayout.TurntableStatusListener {
    /**
     * Stays null until the presenter hands itself in through setListener; every presenter?. call
     * before that does nothing.
     */
    private var presenter: GVContractPresenter? = null
    private var gameValueResult: GameValueResult? = null
    /**
     * Holds the last draw between the server's answer and the wheel stopping, and is used only
     * once.
     */
    private var prize: GameValueResult? = null
    private var extraAwards = listOf<ExtraAwardBean>()
    private var clickExtraAwardIndex = 0
    /**
     * Gates pass-award onFinished: only a result that arrives while this is true shows a reward,
     * and it is cleared right there.
     */
    private var redPacketFinished = false
    private var countDownTimer: CountDownTimer? = null
    private lateinit var turntable: TurntableRelativeLayout

    private val gameView = object : GVViewAdapter() {
        override fun setListener(mPresenter: GVContractPresenter) {
            presenter = mPresenter
        }

        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.turnTableType) {
                // An empty award list leaves the wheel's current slices in place.
                mGameValueResult.data?.awards?.let { if (it.isNotEmpty()) turntable.setParts(it) }
                showState(mGameValueResult)
            } else if (gameCode == GameTypes.passAwardType) {
                showExtraAwards(mGameValueResult)
            }
        }

        override fun onHidden(msg: String?) {
            ToastUtil.show(activity, "网络异常")
        }

        override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.turnTableType) {
                // The wheel stops on the slice the server chose; the reward shows once it stops.
                prize = mGameValueResult
                turntable.setAwardResult(true, mGameValueResult.data?.awards?.firstOrNull())
                DailyTaskProgress.INSTANCE.completeStep(TaskGameCode.GameTurnTable__new)
                // Stored so that updateExtraAwards can show progress before the wheel state has
                // loaded.
                SpDefaults.putInt("TodayTurntableTimes", mGameValueResult.data?.currentLevel ?: 0)
            } else if (gameCode == GameTypes.passAwardType && redPacketFinished) {
                redPacketFinished = false
                showReward(mGameValueResult)
                // Asks for the pass awards again so the gift list is rebuilt from the server's new
                // state.
                presenter?.onGameStart(GameTypes.passAwardType)
            }
        }

        override fun onReward(gameCode: String, code: Int?, msg: String?) {
            // Passes no award, so the wheel still gets an outcome; onSpinFinished then finds no
            // prize and only restarts the idle motion.
            if (gameCode == GameTypes.turnTableType) turntable.setAwardResult(true, null)
            ToastUtil.show(activity, msg ?: "网络异常")
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_turntable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        turntable = view.findViewById(R.id.turntable_layout)
        turntable.setOnTurntableStatusListener(this)
        turntable.startIdleSpin()
        turntable.startPulse()
        view.findViewById<View>(R.id.turntable_exchange_tv).setOnClickListener(ExchangeEntryClickListener)
        view.findViewById<TextView>(R.id.turntable_winner_tv).text =
            WinnerRoster.winners.joinToString("\n") { "恭喜 ${it.first} 抽中 ${it.second}" }
        GVPresenter(gameView, viewLifecycleOwner)
        presenter?.onGameStart(GameTypes.turnTableType)
        presenter?.onGameStart(GameTypes.passAwardType)
        // The flag is written before the guide shows, so the guide appears once even if the screen
        // closes early. Its button calls onStartClicked, which returns quietly until the wheel
        // state has arrived.
        if (!SpManager.getInstance().getBoolean(KEY_GUIDE, false)) {
            SpManager.getInstance().putBoolean(KEY_GUIDE, true)
            TurntableGuideDialog(requireContext()) { onStartClicked() }.show()
        }
    }

    private fun showState(result: GameValueResult) {
        gameValueResult = result
        val data = result.data
        // With total 10 and current 7, left is 3; current 12 gives -2, which shows as 0 and counts
        // as exhausted.
        val left = (data?.totalLevel ?: 0) - (data?.currentLevel ?: 0)
        requireView().findViewById<TextView>(R.id.turntable_times_tv).text = "今日剩余${left.coerceAtLeast(0)}次"
        // Cancels any earlier timer so that two countdowns never write to the wheel at once.
        countDownTimer?.cancel()
        val countdown = data?.countdown ?: 0
        // Exhausted takes priority over a cooldown; only a positive countdown, in seconds, starts
        // the timer.
        when {
            left <= 0 -> turntable.showExhausted()
            countdown > 0 -> {
                countDownTimer = object : CountDownTimer(countdown * 1000L, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        val s = millisUntilFinished / 1000
                        // A remaining 125000 ms gives s = 125 and the text 02:05.
                        turntable.setCountDown(String.format("%02d:%02d", s / 60, s % 60))
                    }

                    override fun onFinish() {
                        turntable.showStartButton()
                    }
                }.start()
            }
            else -> turntable.showStartButton()
        }
        updateExtraAwards()
    }

    override fun onStartClicked() {
        val data = gameValueResult?.data ?: return
        val activity = activity ?: return
        if ((data.totalLevel ?: 0) <= (data.currentLevel ?: 0)) {
            ToastUtil.show(activity, "今日次数已用完，明天再来")
        } else if (turntable.startSpin()) {
            presenter?.onGameFinish(GameTypes.turnTableType)
        }
    }

    override fun onSpinFinished() {
        turntable.startIdleSpin()
        turntable.resumePulse()
        // prize is cleared before use, so a second stop callback cannot show the same reward
        // twice; showState then redraws the counts and cooldown from that draw.
        val result = prize ?: return
        prize = null
        showReward(result)
        showState(result)
    }

    private fun showReward(result: GameValueResult) {
        // The first award's amount, truncated to Int; a zero or absent amount shows no dialog.
        val amount = result.data?.awards?.firstOrNull()?.amount?.toInt() ?: 0
        val activity = activity ?: return
        if (amount <= 0) return
        BalanceManager.updateBalances()
        // The shown balance prefers the first balance the server sent. Without one, 1200 current
        // gold and a 300 award show 1500.
        NormalGoldRewardDialog.Builder(activity)
            .setGoldNums(amount)
            .setCurrentAmount(result.data?.balances?.firstOrNull()?.amount ?: BalanceManager.currentGold() + amount)
            .build().show()
    }

    private fun showExtraAwards(result: GameValueResult) {
        val layout = requireView().findViewById<LinearLayout>(R.id.turntable_extra_layout)
        layout.removeAllViews()
        // Replaces the list with one gift view per pass award; the position serves as both the
        // bean's index and the click listener's.
        extraAwards = result.data?.extensions?.gamePassAward.orEmpty().mapIndexed { index, pass ->
            val text = TextView(requireContext())
            text.gravity = Gravity.CENTER
            text.setBackgroundResource(R.drawable.icon_gift)
            layout.addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // The one TextView serves as both progressText and layout, so the text and the alpha
            // land on the same view; taked 1 means claimed.
            val bean = ExtraAwardBean(index, pass.level ?: 0, pass.amount ?: 0, pass.taked == 1, text, text)
            text.setOnClickListener(ExtraRewardClickListener(bean, index, this))
            bean
        }
        updateExtraAwards()
    }

    private fun updateExtraAwards() {
        // Prefers the loaded level and falls back to the count stored by the last draw.
        val round = gameValueResult?.data?.currentLevel ?: SpDefaults.getInt("TodayTurntableTimes", 0)
        extraAwards.forEach {
            // Progress is capped at the level: round 7 on a level-5 award reads 5/5.
            it.progressText.text = if (it.taken) "已领取" else "${round.coerceAtMost(it.level)}/${it.level}次\n${it.amount}金币"
            it.layout.alpha = if (it.taken) 0.5f else 1f
        }
    }

    fun getGameValueResult(): GameValueResult? = gameValueResult

    fun setRedPacketFinished(finished: Boolean) {
        redPacketFinished = finished
    }

    fun setClickExtraAwardIndex(index: Int) {
        clickExtraAwardIndex = index
    }

    fun getClickExtraAwardIndex(): Int = clickExtraAwardIndex

    /**
     * The packet opens after an ad; the claim is sent once the ad closes or fails to show.
     */
    fun showExtraRedPacket(money: String) {
        // Declared before the listener so the click can dismiss the dialog; it is assigned before
        // the dialog is shown.
        var dialog: ExtraRedPacketDialog? = null
        val ok = View.OnClickListener {
            val activity = activity ?: return@OnClickListener
            dialog?.dismissAllowingStateLoss()
            AdManager.showAd(activity, AdIdManager.getAdId(ShellPosition.DAZHUANPAN, AdKey.EWAIJIANGLI), object : AdListener {
                override fun onNative(placementId: String?, view: View?, ad: Ad?) {}
                override fun onAdShow(placementId: String?, ad: Ad?) {}
                // A failed ad still claims the award, marked as sent without video.
                override fun onAdShowFailure(placementId: String?, ad: Ad?) = claimExtraAward(false)
                override fun onAdClicked(placementId: String?, ad: Ad?) {}
                override fun onAdRewarded(placementId: String?, ad: Ad?) {}
                override fun onAdClosed(placementId: String?, rewarded: Boolean, ad: Ad?) = claimExtraAward(rewarded)
            })
        }
        dialog = ExtraRedPacketDialog(ok, null, "额外奖励", String.format("%s金币", money))
        dialog.isCancelable = false
        dialog.show(childFragmentManager, "TAG_RED_PACKET_DIALOG")
    }

    private fun claimExtraAward(rewarded: Boolean) {
        // An index outside extraAwards sends nothing.
        val award = extraAwards.getOrNull(clickExtraAwardIndex) ?: return
        val params = JSONObject().put("level", award.level)
        // Level 5 without a reward sends {"level":5,"noVideo":1}.
        if (!rewarded) params.put("noVideo", 1)
        presenter?.onGameFinish(GameTypes.passAwardType, params.toString())
    }

    override fun onDestroyView() {
        // Stops ticks from reaching the wheel after its view is gone.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    companion object {
        private const val KEY_GUIDE = "turntable_guide_shown"
    }
}
