/*
 * Runs a charging-reward screen with a battery gauge, a coin counter that ticks up while charging,
 * and one exchange button whose label and click action follow the server's reply. A GVPresenter
 * drives the flow: onGameStart loads values, and onResult reports the current charge state and
 * starts listening for power events. Each onFinished reply then resets the ChargeTask ticker and
 * rebuilds the button. Charge-state codes "0" to "3" combine real charging with the
 * simulated-charge flag isExchanging. While mInMockMode is set, postChargeState sends nothing; the
 * flag is cleared when a reply carries an award.
 */
package com.module.chargelibrary

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.google.gson.JsonObject
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.reward.RewardProgressDialog
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.unlock.ScreenStateMonitor
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.visible
import com.module.chargelibrary.dialog.ChargeTipDialog
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.arounter.ARouterHelper
import kotlinx.android.synthetic.main.fragment_charge.*
import kotlin.math.max
import kotlin.math.min

@Route(path = "/chargeLibrary/ChargeFragment")
class ChargeFragment : BasicFragment(), View.OnClickListener {

    /**
     * Each value sets both the button label and the action its click listener runs in
     * setupExchangeBtn.
     */
    enum class ExchangeBtnState {
        CAN_MOCK,
        CAN_EXCHANGE,
        CANT_EXCHANGE,
        VOID
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it; onFinished sets it from oneLimit,
         * and uploadEvent reports it as "reward_value".
         */
        var currentReward = 0.0
    }

    /**
     * Lazy. Its AnimatorSet binds tvIncrease when it is built, so it must first be touched while
     * the fragment's view exists.
     */
    private val mChargeTask by lazy { ChargeTask() }
    /**
     * Lazy because requireContext needs the fragment to be attached. The listener is added in
     * onResult and unregistered in onDestroy.
     */
    private val mChargeLockListener by lazy { ScreenStateMonitor(requireContext().applicationContext) }
    private val rewardVideoHelper = RewardVideoHelper()

    /**
     * Only the battery-change, plug and unplug callbacks do anything; the other overrides are
     * empty.
     */
    private val mPowerListener = object : ScreenStateMonitor.ScreenStateListener {

        override fun onScreenOn() {
        }

        // The instantaneous current is read only for logging. The gauge refresh runs only when a
        // BatteryManager is available.
        override fun onBatteryStateChanged(action: Boolean) {
            val batteryManager =
                activity?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
            batteryManager?.let {
                val status =
                    it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                LogUtil.i("ChargeFragment", "电量状态改变，电流：$status")
                LogUtil.i("ChargeFragment", "电量状态改变，是否在充电：$action")
                updateBattery()
            }
        }

        override fun onPlugged() {
            LogUtil.i("ChargeFragment", "插入充电:${ isCharging() }")
            // The state comes from the plug event itself, not from isCharging(), which reads the
            // sticky battery broadcast. A plug-in may also show the low-battery tip.
            postChargeState(getChargeState(true))
            handleBatteryTipDialog()
        }

        override fun onUnlock() {
        }

        override fun onHome() {
        }

        override fun onUnplugged() {
            LogUtil.i("ChargeFragment", "断开电源${ isCharging() }")
            postChargeState(getChargeState(false))
        }

        override fun onScreenOff() {
        }
    }

    /**
     * Sweeps the fill from the current capacity to 100 every 5 seconds and repeats forever.
     * onDestroyView cancels it.
     */
    private val mBatteryAnim by lazy {
        ValueAnimator.ofInt(getCurrentBattery(), 100).apply {
            duration = 5000
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val it2 = it.animatedValue as Int
                LogUtil.d("mBatterAnim", "progress:$it2")
                (battery_power_bg.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // Weight is filled over empty: 50 gives 1 and 80 gives 4. The 0.01 floor
                    // avoids dividing by zero at 100, which gives 10000.
                    verticalWeight = it2.toFloat() * 1f / max(0.01f, (100 - it2).toFloat())
                    battery_power_bg.layoutParams = this
                }

            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                    // Each restart reads the capacity again, so the next sweep starts from the
                    // live level, not the first one.
                    setIntValues(getCurrentBattery(), 100)
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                    setIntValues(getCurrentBattery(), 100)
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_charge
    }

    private fun showToast(toast: String) {
        context?.let { ToastUtil.show(it, toast) }

    }

    private var mFullTipDialog: ChargeTipDialog? = null
    private var mLowTipDialog: ChargeTipDialog? = null
    private var mRewardTipDialog: ChargeTipDialog? = null
    /**
     * Time of the last low-battery tip; handleBatteryTipDialog allows one tip per 60 seconds.
     */
    private var mTipDialogShowTime = 0L
    /**
     * Set when the user starts a simulated charge and cleared when a reply carries an award.
     * Together with real charging, it picks the state code.
     */
    private var isExchanging = false
    private var mGvPresenter: GVPresenter? = null

    /**
     * Set after the user claims the reward. While it is set, postChargeState is muted, and a state
     * "0" reply plays the reward video instead of rebuilding the button.
     */
    private var mInMockMode = false

    private fun uploadEvent(source: String) {
        StatReporter.getInstance()
            .onEventWithParams(
                "首页_充电赚_点击/recharge", "",
                StatParam("reward_value", currentReward.toString()),
                StatParam("source", source)
            )
    }

    override fun onClick(v: View?) {
        when (v) {
            rocket -> {
                ARouterHelper.navigate("/boost/BoostActivity")
            }
        }
    }

    /**
     * The power listener is dropped with the fragment itself, not with its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mChargeLockListener.unregister()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ticker so it doesn't touch views that are gone.
        mChargeTask.stop()
        mBatteryAnim.cancel()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button starts disabled with the neutral label until the server's values arrive.
        setupExchangeBtn(false, ExchangeBtnState.VOID)
        updateBattery()
        rocket.setOnClickListener(this)

        mGvPresenter = GVPresenter(object : GVViewAdapter() {
            override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
                super.onResult(gameCode, mGameValueResult)
                // Once values load, the current charge state is reported as a finish post.
                mGvPresenter?.onGameFinish(GameTypes.chargeType, JsonObject().apply {
                    addProperty("chargeState", getChargeState())
                }.toString())
                // Power events start posting states only after the first result has loaded.
                mChargeLockListener.addListener(mPowerListener)
            }

            override fun onFinished(
                gameCode: String,
                mGameValueResult: GameValueResult
            ) {
                super.onFinished(gameCode, mGameValueResult)

                LogUtil.i(
                    "ChargeFragment",
                    "mGameValueResult："+mGameValueResult.data?.extensions?.gameCharge
                )
                val gameValue =
                    mGameValueResult.data?.extensions?.gameCharge

                val goldNumber = gameValue?.goldNumber ?: 0.0 // 当前收益多少金币
                val oneLimit = gameValue?.oneLimit ?: 0.0 // 每日最大收益多少金币
                // True whenever the value isn't 0, including when gameCharge is missing, because
                // null != 0. A missing payload therefore takes the limit branch.
                val limit =
                    gameValue?.limit != 0 // 是否达到当日上限
                // -1 becomes unlimited and a missing value becomes 0; this count picks CAN_MOCK
                // over CAN_EXCHANGE below.
                val remainTimes =
                    if (gameValue?.remainTimes == -1) Int.MAX_VALUE else gameValue?.remainTimes ?: 0 // -1视为无限次
                currentReward = oneLimit
                // Only the first award counts; an empty or missing list gives 0.
                val awardValue =
                    mGameValueResult.data?.awards
                        ?.takeIf { it.isNotEmpty() }
                        ?.get(0)?.amount?.toDouble() ?: 0.0
                LogUtil.d("ChargeFragment", "award:$awardValue")

                // An award ends the simulation and mock mode first, so the gauge returns to the
                // real state and postChargeState is no longer muted. It then shows the reward
                // dialog with the first balance, or 0.
                if (awardValue > 0) {
                    mInMockMode = false
                    isExchanging = false
                    updateBattery()
                    postChargeState(getChargeState())
                    val balance = mGameValueResult.data?.balances?.getOrNull(0)?.amount ?: 0
                    RewardProgressDialog(awardValue.toInt(), balance) {
                    }.show(childFragmentManager, null)
                }

                when {

                    limit -> {
                        showToast("已达到当日最大值")
                        // 已达到当日上限，无法在进行充电赚取金币，切无法进行激励广告的加倍
                        mChargeTask.reset(goldNumber, oneLimit, 0.0)
                        setupExchangeBtn(!limit, ExchangeBtnState.CANT_EXCHANGE)
                    }

                    // State "0": the phone is not charging. Right after a claim (mInMockMode), it
                    // plays the rewarded video and reports 1 or 0 for completion through
                    // onAdState.
                    gameValue?.chargeState == "0" -> {
                        mChargeTask.reset(goldNumber, oneLimit, 0.0)
                        //用户手机处于非充电状态，可选择’开始模拟充电’
                        if (mInMockMode) {
                            rewardVideoHelper.showRewardVideoAd(requireActivity(), AdIdManager.getAdId(ShellPosition.CHONGDIAN)) { completed ->
                                // 播放广告完成
                                LogUtil.d("TAG", "播放广告完成")
                                mGvPresenter?.onAdState("null", if (completed) 1 else 0, "rvideo")
                            }
                        } else {
                            setupExchangeBtn(
                                !limit,
                                if (remainTimes > 0) ExchangeBtnState.CAN_MOCK else ExchangeBtnState.CAN_EXCHANGE
                            )
                        }
                    }

                    // Real charging uses the rate of the first "real" award. Example: goldNumber
                    // 10, rate 0.5, oneLimit 12 ticks 10.5, 11, 11.5, 12 and then stops.
                    gameValue?.chargeState == "1" -> {
                        val rate =
                            gameValue.awards?.firstOrNull { it.type == "real" }?.rate
                                ?: 0.0
                        mChargeTask.reset(goldNumber, oneLimit, rate)
                        setupExchangeBtn(
                            !limit,
                            if (remainTimes > 0) ExchangeBtnState.CAN_MOCK else ExchangeBtnState.CAN_EXCHANGE
                        )
                    }

                    // Simulated charging, whether the phone is plugged or not, uses the "mock"
                    // rate, and the button offers to claim.
                    gameValue?.chargeState == "2" || gameValue?.chargeState == "3" -> {
                        val rate =
                            gameValue.awards?.firstOrNull { it.type == "mock" }?.rate
                                ?: 0.0
                        mChargeTask.reset(goldNumber, oneLimit, rate)
                        setupExchangeBtn(!limit, ExchangeBtnState.CAN_EXCHANGE)
                    }
                }
            }

            override fun saveFlag(gameCode: String?, flag: Boolean) {
                super.saveFlag(gameCode, flag)
                // This callback only shows the ad-failure toast.
                showToast("广告播放失败")
            }

            override fun onReward(gameCode: String, rewardGold: Int?, userToken: String?) {
                super.onReward(gameCode, rewardGold, userToken)
                // A reward always re-enables the button in claim mode.
                setupExchangeBtn(true, ExchangeBtnState.CAN_EXCHANGE)
            }

            override fun updateFlag(gameCode: String, flag: Boolean) {
                super.updateFlag(gameCode, flag)
                // Reports the exchange, adding noVideo=1 when the flag is false.
                mGvPresenter?.onGameFinish(
                    GameTypes.chargeType,
                    JsonObject().apply {
                        addProperty("exchange", 1)
                        if (!flag) {
                            addProperty("noVideo", "1")
                        }
                    }.toString()
                )
            }
        }, viewLifecycleOwner)
        // Starts the load whose onResult and onFinished callbacks drive everything above.
        mGvPresenter?.onGameStart(GameTypes.chargeType, null)
    }

    /**
     * Returns 0 when there is no activity or no BatteryManager.
     */
    private fun getCurrentBattery(): Int {
        var capacity: Int = 0
        val batteryManager = activity?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        batteryManager?.let {
            capacity = it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        }
        return capacity
    }

    /**
     * Every guard must pass: network up, fragment resumed, at least a minute since the last tip,
     * and neither the reward nor the full dialog showing.
     */
    private fun handleBatteryTipDialog() {
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        if (!isResumed) {
            return
        }
        if (System.currentTimeMillis() - mTipDialogShowTime < 60 * 1000) {
            return
        }

        if (mRewardTipDialog?.isShowing == true) {
            return
        }

        if (mFullTipDialog?.isShowing == true) {
            return
        }

        val currentBattery = getCurrentBattery()

        // The range is inclusive, so 95% shows the tip and 96% doesn't. The low-battery dialog is
        // created once and reused.
        if ((currentBattery in 0..95)) {
            if (mLowTipDialog == null) {
                mLowTipDialog = ChargeTipDialog(this, requireActivity(), 2)
            }
            mLowTipDialog?.setPercent(currentBattery)
            mLowTipDialog?.show()
            mTipDialogShowTime = System.currentTimeMillis()
        }

    }

    /**
     * registerReceiver with a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
     * without registering. A full battery counts as charging, and a missing context gives -1,
     * which means false.
     */
    private fun isCharging(): Boolean {
        val intentFilter = android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val intent = context?.registerReceiver(null, intentFilter)
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    private fun updateBattery() {
        // 避免view已销毁时操作控件。
        if (battery_text == null) return

        val currentBattery = getCurrentBattery()
        val tempIsCharging = isCharging()
        battery_text.text = "${currentBattery}%"
        battery_power_bg.setImageResource(if (currentBattery > 20) R.drawable.battery_high else R.drawable.battery_low)
        // Rounds the level up to the next 20-step bucket: 37 becomes 40, 40 becomes 60, and 95 or
        // 100 is capped at 100. A bucket of 40 gives a weight of 40/60, about 0.67.
        val currentBatteryInt = min(100, ((currentBattery / 20) + 1) * 20)
        (battery_power_bg.layoutParams as ConstraintLayout.LayoutParams).apply {
            verticalWeight =
                currentBatteryInt.toFloat() * 1f / max(0.01f, (100 - currentBatteryInt).toFloat())
            battery_power_bg.layoutParams = this
        }


        // The idle layout shows the percentage; real or simulated charging shows the charging hint
        // and animation instead.
        if (!tempIsCharging && !isExchanging) {
            vgChargeHint.visibility = View.INVISIBLE
            tvAttractHint.visible = true
            containerBatteryText.visibility = View.VISIBLE
            battery_bg_anim.visibility = View.INVISIBLE
        } else {
            vgChargeHint.visible = true
            tvAttractHint.visible = false
            containerBatteryText.visibility = View.INVISIBLE
            battery_bg_anim.visibility = View.VISIBLE
        }
        LogUtil.d("updateBattery", "isCharging:$tempIsCharging")
    }


    /**
     * The default argument is computed at each call, while plug callbacks pass the event's own
     * value.
     */
    private fun getChargeState(isCharging: Boolean = isCharging()): String {
        return when {
            //2模拟进行中（手机未充电）
            !isCharging && isExchanging -> "2"
            // 3模拟进行中（手机充电中）
            isCharging && isExchanging -> "3"
            // 1真实充电中
            isCharging && !isExchanging -> "1"
            // 0非充电状态
            else -> "0"
        }
    }

    private fun postChargeState(state: String) {
        // Muted after a claim until an award arrives in onFinished.
        if (mInMockMode) return
        mGvPresenter?.cancelAllFinish()
        mGvPresenter?.onGameFinish(GameTypes.chargeType,
            JsonObject().apply {
                addProperty("chargeState", state)
            }.toString())
    }

    /**
     * Each call replaces the click listener. The listener captures the state given here, so later
     * clicks act on the last setup.
     */
    private fun setupExchangeBtn(enable: Boolean, state: ExchangeBtnState) {
        // 避免fragment重新创建，view还没创建完就进行操作了。
        if (btnExchange == null) return

        btnExchange.isEnabled = enable
        btnExchange.isClickable = enable

        when (state) {
            ExchangeBtnState.CAN_MOCK -> {
                btnExchange.text = "点击模拟充电"
            }

            ExchangeBtnState.CAN_EXCHANGE -> {
                btnExchange.text = "点击领取收益"
            }

            ExchangeBtnState.CANT_EXCHANGE -> {
                btnExchange.text = "奖励已领完"
            }

            ExchangeBtnState.VOID -> {
                btnExchange.text = "充电得奖"
            }
        }

        btnExchange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (state) {
                    ExchangeBtnState.CAN_MOCK -> {
                        uploadEvent("模拟充电")
                        btnExchange.isEnabled = false
                        btnExchange.isClickable = false
                        // Marks the simulation as started, switches the gauge to the charging
                        // layout, and reports "3" or "2" depending on real charging.
                        isExchanging = true
                        updateBattery()
                        postChargeState(if (isCharging()) "3" else "2")
                    }

                    ExchangeBtnState.CANT_EXCHANGE -> {
                        showToast("已达到当日上限")
                    }

                    ExchangeBtnState.CAN_EXCHANGE -> {
                        uploadEvent("领取收益")
                        btnExchange.isEnabled = false
                        btnExchange.isClickable = false
                        // The VOID setup swaps in a listener that only logs, so repeat taps don't
                        // claim twice.
                        setupExchangeBtn(false, ExchangeBtnState.VOID)
                        // "0" is posted before mInMockMode is set, because postChargeState returns
                        // early once the flag is on. The reply then goes to the video branch.
                        postChargeState("0")
                        mInMockMode = true
                    }

                    ExchangeBtnState.VOID -> {
                        uploadEvent("点击收获收益")
                    }
                }
            }

        })
    }

    /**
     * A one-second coin ticker run through MainHandler; reset starts it and stop ends it.
     */
    inner class ChargeTask : Runnable {

        var current: Double = 0.0
        var rate: Double = 0.0
        var max: Double = 0.0
        val duration = 1000L
        /**
         * Each tick makes tvIncrease float up 60px while fading in, then hides it when the
         * animation ends or is cancelled.
         */
        val animSet = AnimatorSet().apply {
            val translationY =
                ObjectAnimator.ofFloat(tvIncrease, "translationY", 0f, -60f)
            val alpha = ObjectAnimator.ofFloat(tvIncrease, "alpha", 0f, 1f)
            this.duration = this@ChargeTask.duration
            interpolator = DecelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    tvIncrease.visible = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    tvIncrease.visible = false
                }

                override fun onAnimationStart(animation: Animator) {
                    tvIncrease.visible = true
                }

            })
            playTogether(translationY, alpha)
        }

        /**
         * Stopping first ensures only one scheduled chain exists; the new values apply from the
         * first tick.
         */
        fun reset(currentValue: Double, maxValue: Double, rateValue: Double) {
            stop()
            current = currentValue
            max = maxValue
            rate = rateValue
            MainHandler.scheduleDelayed(runnable = this)
        }

        override fun run() {
            // Ends the chain once the view or activity is gone, so no views are touched after
            // that.
            if (tvCoin == null || activity == null) {
                stop()
                return
            }
            // Clamps so the counter never passes the daily maximum, even when rate doesn't divide
            // the gap.
            current = min(current + rate, max)
            tvCoin.text = "+$current"
            tvIncrease.text = "+$rate"
            animSet.cancel()
            animSet.setTarget(tvIncrease)
            animSet.start()

            // Schedules the next tick only while below the maximum and with a positive rate;
            // otherwise the chain ends here.
            if (current < max && rate > 0) {
                MainHandler.scheduleDelayed(duration, this)
            } else {
                MainHandler.cancel(this)
            }
        }

        /**
         * Cancels both the floating label and any pending tick.
         */
        fun stop() {
            animSet.cancel()
            MainHandler.cancel(this)
        }
    }

}
