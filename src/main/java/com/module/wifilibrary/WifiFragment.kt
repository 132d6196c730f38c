/*
 * Runs a connection-reward screen: while the device is online a coin counter grows, and the user
 * claims it by watching a rewarded video. A game-value presenter drives the flow. initMain starts
 * it with onGameStart, and the fragment then sends onGameFinish calls carrying a chargeState code
 * or an exchange flag. Its onFinished callback resets the ChargeTask ticker and sets the button
 * state. A broadcast receiver refreshes the labels on Wi-Fi and connectivity changes, and on
 * connectivity changes it also swaps the icon animation and schedules a one-second delayed state
 * report. Button behaviour lives in mExchangeBtnState, which setupExchangeBtn writes before
 * re-rendering through initWifiState.
 */
package com.module.wifilibrary

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.google.gson.JsonObject
import com.lanvelia.balance.BalanceManager
import com.lanvelia.balance.MyBalance
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.utils.MainHandler
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameCharge
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.utils.NetworkUtils
import kotlinx.android.synthetic.main.fragment_wifi.*

@Route(path = "/wifiLibrary/WifiFragment")
class WifiFragment : BasicFragment(){

    // Selects both what a click on btnWifiState does and how initWifiState draws it. CAN_MOCK and
    // CAN_EXCHANGE render the same, but only a CAN_MOCK click switches on mock mode before the ad.
    // VOID shows the default prompt and ignores clicks.
    enum class ExchangeBtnState{
        CAN_MOCK, //可以进行广告
        CAN_EXCHANGE,
        CANT_EXCHANGE,
        VOID
    }

    // These are shared by every instance and outlive the fragment. ChargeTask writes currentGold
    // on each tick, and initWifiState and the click handler read it, so a leftover positive value
    // keeps the claim label even while offline.
    companion object {
        var currentGold: Double = 0.0
        var remainingGold: Double = 0.0
        var awardRate: Double = 0.0
    }

    // Built in initMain; its callbacks are the only place where server results change the counter
    // and the button state.
    private var mGvPresenter: GVPresenter? = null
    /** 增长任务 **/
    private var mChargeTask = ChargeTask()
    /** 定时任务 **/
    private var mPostRunnable: Runnable = object : Runnable {
        // Reports the state as connected, passing true, and only when NetworkChecker sees a
        // network. The result is "3" in mock mode and "1" otherwise.
        override fun run() {
            if (NetworkChecker.isNetworkAvailable(context)) {
                postFinish(getChargeState(true))

            }
        }
    }
    /** 连接管理 **/
    private var mConnectivityManager: ConnectivityManager? = null
    /** 金币状态 **/
    private var mExchangeBtnState : ExchangeBtnState = ExchangeBtnState.VOID
    // Set to true only by a CAN_MOCK click and never cleared here; getChargeState combines it with
    // connectivity to pick one of four codes.
    private var mInMockMode = false

    override fun getLayoutId() = R.layout.fragment_wifi

    // Pairs with registerNetWorkReceiver in initMain, so each view creation registers the receiver
    // once and each view destruction unregisters it once.
    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(mNetWorkReceiver)
        mChargeTask.cancelTask()
    }

    // Connectivity may have changed while paused, so the labels are redrawn on every resume.
    override fun onResume() {
        super.onResume()
        initWifiState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initMain()
    }

    // Picks the Lottie animation by active network type, Wi-Fi or any other connected type such as
    // mobile data. It then restarts the delayed state report. When offline it shows the tower
    // drawable, clears the animation and stops the ticker, so the counter freezes at its last
    // value.
    private fun updateWifiIcon() {
        val activeNetworkInfo = mConnectivityManager?.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            wifi_icon.apply {
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        cancelAnimation()
                    setAnimation("wifi_connection.json")
                    // The asset folder is switched together with the JSON so the animation
                    // resolves its images from the matching folder.
                    wifi_icon.imageAssetsFolder = "wifi_connection"
                } else {
                        cancelAnimation()
                    setAnimation("data_connection.json")
                    wifi_icon.imageAssetsFolder = "data_connection"
                }
                playAnimation()
            }
            //wifi计时器
            MainHandler.cancel(mPostRunnable)
            // Cancelling before scheduling means several connectivity broadcasts within one second
            // produce a single report.
            MainHandler.scheduleDelayed(1000, mPostRunnable)
        } else {
            wifi_icon.apply {
                setBackgroundResource(R.drawable.ic_wifi_tower)
                cancelAnimation()
                setImageDrawable(null)
            }

            mChargeTask.cancelTask()
        }
    }

    /** 初始化页面 **/
    private fun initMain() {
        // Needs an attached context: if context is null, the non-null cast throws.
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        //连接状态
        mConnectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the button its click listener and default VOID label before any server result
        // arrives.
        setupExchangeBtn(false, ExchangeBtnState.VOID)
        initWifiState()
        //init game presenter
        mGvPresenter = GVPresenter(object : GVViewAdapter() {
            // Turns the server's charge data into counter and button state. A missing gameCharge
            // makes null != 0 true, so it is handled as the daily cap.
            override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
                super.onFinished(gameCode, mGameValueResult)
                val TAG = getLogTag()

                LogUtil.i(TAG, "mGameValueResult：" + mGameValueResult.data?.extensions?.gameCharge)

                val gameCharge: GameCharge? = mGameValueResult.data?.extensions?.gameCharge

                val currentGold = gameCharge?.goldNumber ?: 0.0
                val maxValue = gameCharge?.oneLimit ?: 0.0
                val isMaxExchange = gameCharge?.limit != 0
                val remainTime = gameCharge?.remainTimes ?: 0
                // oneLimit is the cap that the ticker counts up to.
                remainingGold = maxValue

                // 发放奖励
                val award = mGameValueResult.data
                    ?.awards
                    ?.let {
                        (if (it.isEmpty()) null else it)
                    }?.get(0)
                    ?.amount?.toDouble() ?: 0.0

                LogUtil.d(TAG, "award:$award")

                // Only a positive first award refreshes the balance. The observer is tied to the
                // view lifecycle, so the dialog is not shown after the view is destroyed.
                if (award > 0) {
                    BalanceManager.updateBalances()
                        .observe(
                            this@WifiFragment.viewLifecycleOwner,
                            Observer<MyBalance> { balance ->
                                showRewardDialog(award, balance.gold)
                                LogUtil.d(this@WifiFragment.getLogTag(), "updateBalances:")
                            })
                }


                // At the cap, the counter is reset with rate 0. ChargeTask then shows the value
                // once and stops because rate > 0 fails, and the button is disabled because
                // !isMaxExchange is false.
                if (isMaxExchange) {
                    activity?.let {
                        ToastUtil.show(it, "已达到当日最大值")
                    }

                    //显示当前数值，但是不再计数奖励
                    mChargeTask.reset(currentGold, maxValue, 0.0)
                    setupExchangeBtn(!isMaxExchange, ExchangeBtnState.CANT_EXCHANGE)
                } else {
                    // The codes match getChargeState. "0" leaves the ticker as it was. "1" uses
                    // the real rate, and "2" or "3" use the mock rate. For example, with gold 10,
                    // cap 20 and rate 0.5, the counter reaches 20 after 20 ticks. Any other code,
                    // including null, changes nothing.
                    when (gameCharge?.chargeState) {
                        "0" -> setupExchangeBtn(!isMaxExchange, ExchangeBtnState.CAN_EXCHANGE)

                        "1" -> {
                            // 当从模拟切换回来真实状态
                            val rate = gameCharge.awards?.firstOrNull { it.type == "real" }
                                ?.rate ?: 0.0
                            mChargeTask.reset(currentGold, maxValue, rate)
                            setupExchangeBtn(!isMaxExchange, ExchangeBtnState.CAN_EXCHANGE)
                        }
                        "2", "3" -> {
                            val rate = gameCharge.awards?.firstOrNull { it.type == "mock" }
                                ?.rate ?: 0.0

                            mChargeTask.reset(currentGold, maxValue, rate)
                            setupExchangeBtn(!isMaxExchange, ExchangeBtnState.CAN_EXCHANGE)
                        }
                    }
                }
            }

            // Answers each result by reporting the current chargeState through onGameFinish.
            override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
                super.onResult(gameCode, mGameValueResult)
                mGvPresenter?.let {
                    mGvPresenter!!.onGameFinish(GameTypes.chargeType, JsonObject().apply {
                        Log.d(getLogTag(), "onGameFinish " + getChargeState())
                        addProperty("chargeState", getChargeState())
                    }.toString())
                }



            }

            // Re-enables the button that the CAN_EXCHANGE click disabled.
            override fun onReward(gameCode: String, res: Int?, msg: String?) {
                super.onReward(gameCode, res, msg)

                setupExchangeBtn(true, ExchangeBtnState.CAN_EXCHANGE)
            }

            // Sends the exchange flag instead of a chargeState code, although the log line prints
            // the code.
            override fun updateFlag(gameCode: String, gameFlag: Boolean) {
                super.updateFlag(gameCode, gameFlag)
                mGvPresenter?.let {
                    mGvPresenter!!.onGameFinish(GameTypes.chargeType, JsonObject().apply {
                        Log.d(getLogTag(), "onGameFinish onAdStateSuccess " + getChargeState())
                        addProperty("exchange", 1)
                    }.toString())
                }
            }

            // Re-enables the button only if the state is still CAN_EXCHANGE, so a CANT_EXCHANGE
            // set in the meantime is not overridden.
            override fun saveFlag(msg: String?, gameFlag: Boolean) {
                super.saveFlag(msg, gameFlag)
                activity?.let {
                    ToastUtil.show(it, "广告播放失败")
                }
                if (mExchangeBtnState == ExchangeBtnState.CAN_EXCHANGE) {
                    setupExchangeBtn(true, ExchangeBtnState.CAN_EXCHANGE)
                }
            }

        }, viewLifecycleOwner)

        // Called after the presenter and its callbacks exist, so early replies reach onFinished
        // and onResult.
        mGvPresenter?.onGameStart(GameTypes.chargeType)

        registerNetWorkReceiver()

        // Removes the tower background once an animation has loaded, so the tower shows only while
        // offline or before the animation loads.
        wifi_icon.addLottieOnCompositionLoadedListener(object : LottieOnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                wifi_icon?.setBackgroundResource(0)
            }
        })


    }

    /** 初始化wifi状态 **/
    private fun initWifiState() {
        // The synthetic view is null when no view exists, so receiver and onResume calls do
        // nothing then.
        btnWifiState ?: return
        val wifiConnectStatus = isWifiConnectingWithTicket()

        if (wifiConnectStatus) {
            tvWifiHint2.text = "成功连接"
        } else {
            tvWifiHint2.text = "等待连接"
        }

        // 金币没用完或者点击模式
        when (mExchangeBtnState) {
            ExchangeBtnState.CAN_EXCHANGE,
            ExchangeBtnState.CAN_MOCK-> {
                btnWifiState.setBackgroundResource(0)
                wifiStateAnim.visibility = View.VISIBLE
                if (wifiConnectStatus) {
                    btnWifiState.text = "点击领取收益"
                    vgWifiHint.visibility = View.VISIBLE
                } else if (currentGold > 0) {
                    btnWifiState.text = "点击领取收益"
                    vgWifiHint.visibility = View.VISIBLE
                    txtWifiHint.text = "你有待领取金币"
                    tvCoin.text = "+${currentGold.toInt()}"
                } else {
                    btnWifiState.text = "连wifi领福利"
                    vgWifiHint.visibility = View.INVISIBLE
                }
            }
            // 金币用完
            ExchangeBtnState.CANT_EXCHANGE -> {
                btnWifiState.visibility = View.VISIBLE

                btnWifiState.setBackgroundResource(R.drawable.wifi_btn_state_bg)
                wifiStateAnim.visibility = View.INVISIBLE
                btnWifiState.text = "请明日再来"
                vgWifiHint.visibility = View.INVISIBLE
            }
            ExchangeBtnState.VOID-> {
                btnWifiState.visibility = View.VISIBLE

                btnWifiState.setBackgroundResource(R.drawable.wifi_btn_state_bg)
                wifiStateAnim.visibility = View.INVISIBLE
                btnWifiState.text = "连wifi领福利"
                vgWifiHint.visibility = View.INVISIBLE
            }
        }
    }

    // Checks only general network availability through NetworkChecker, not Wi-Fi specifically.
    private fun isWifiConnectingWithTicket() = NetworkChecker.isNetworkAvailable(context)

    /** 显示获得的奖励 **/
    private fun showRewardDialog(award: Double, gold: Int) {
        activity?.also {
            NormalGoldRewardDialog
                .Builder(it)
                .apply {
                    setGoldNums(award.toInt())
                    setCurrentAmount(gold)
                }
                .build()
                .show()
        }
    }

    /** 播放视频 **/
    private fun playAd() {
        // The click handler disabled the button before calling this, so the offline path has to
        // re-enable it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.show(context, "网络异常")
            if (mExchangeBtnState == ExchangeBtnState.CAN_EXCHANGE) {
                setupExchangeBtn(true, ExchangeBtnState.CAN_EXCHANGE)
            }
            return
        }

        // The completion flag is forwarded as 1 or 0 to onAdState, and the presenter's later
        // callbacks restore the button.
        val adId = AdIdManager.getAdId(ShellPosition.CHONGDIAN)
        val rewardTask = RewardVideoHelper()
        rewardTask.showRewardVideoAd(
            requireActivity(),
            adId
        ) { isComplete ->
            LogUtil.d("logTag", "播放广告完成")
            mGvPresenter?.let {
                mGvPresenter?.onAdState(
                    "null",
                    if (isComplete) 1 else 0,
                    "rvideo"
                )
            }
        }
    }

    /** 初始化wifi监听状态 **/
    private fun registerNetWorkReceiver() {
        // All three actions reach onReceive, but only CONNECTIVITY_ACTION also updates the icon
        // and the report timer.
        val intentFilter = IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        context?.registerReceiver(mNetWorkReceiver, intentFilter)
    }


    //region 上传四种状态
    private fun getChargeState(isConnect:  Boolean = isWifiConnectingWithTicket()): String {
        // Maps connectivity and mock mode to a code: connected and mock gives "3", offline and
        // mock gives "2", connected and real gives "1", offline and real gives "0". The default
        // argument is evaluated on each call.
        return if (isConnect && mInMockMode) {
            "3"
        } else if (!isConnect && mInMockMode) {
            "2"
        } else if (isConnect && !mInMockMode) {
            "1"
        } else {
            "0"
        }
    }

    // Calls cancelAllFinish before each report, then sends the given code as chargeState.
    private fun postFinish(chargeState: String) {
        mGvPresenter?.cancelAllFinish()
        mGvPresenter?.let {
            mGvPresenter!!.onGameFinish(GameTypes.chargeType, JsonObject().apply {
                Log.d(getLogTag(), "onGameFinish postFinish " + chargeState)
                addProperty("chargeState", chargeState)
            }.toString())
        }
    }

    //endregion

    //region 广播

    private var mNetWorkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Extension equals on a nullable String returns false for a null action, so an intent
        // without an action does nothing.
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(this@WifiFragment.getLogTag(), "mNetWorkReceiver onReceive " + intent?.action)
            if (intent?.action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                intent?.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent?.action.equals(
                    ConnectivityManager.CONNECTIVITY_ACTION
                )
            ) {
                initWifiState()
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
                updateWifiIcon()
            }
        }
    }

    //endregion

    /** 领取按钮监听 **/
    @SuppressLint("SetTextI18n")
    private fun setupExchangeBtn(
        isCanClick: Boolean,
        exchangeBtnState: ExchangeBtnState
    ) {
        // When the view is gone, neither the listener nor mExchangeBtnState is updated.
        val currentView: View = btnWifiState ?: return

        // The listener reads mExchangeBtnState at click time, not the argument, so it always acts
        // on the latest state.
        currentView.setOnClickListener {
            when(mExchangeBtnState) {
                ExchangeBtnState.CAN_MOCK ->{
                    if (NetworkUtils.isNetworkAvailable(context) || currentGold > 0) {
                        mInMockMode = true
                        // Reports the mock code before the ad plays, choosing "3" or "2" by
                        // current availability.
                        postFinish(if (isWifiConnectingWithTicket()) "3" else "2")
                        playAd()
                    } else {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
                ExchangeBtnState.CANT_EXCHANGE -> {
                    ToastUtil.show(activity,"已达到当日上限")
                }
                ExchangeBtnState.CAN_EXCHANGE -> {
                    if (NetworkUtils.isNetworkAvailable(context) || currentGold > 0) {

                        // The button stays disabled until onReward, or a skipped or failed ad,
                        // calls setupExchangeBtn(true, CAN_EXCHANGE).
                        btnWifiState.isEnabled = false
                        btnWifiState.isClickable = false
                        playAd()
                    } else {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
                ExchangeBtnState.VOID -> {}
            }
        }

        // Clickability and state are passed separately: onFinished passes false together with
        // CANT_EXCHANGE, and true for the exchangeable states.
        currentView.isEnabled = isCanClick
        wifiStateAnim.isEnabled = isCanClick

        // initWifiState reads this field, so it must be assigned before the re-render.
        mExchangeBtnState = exchangeBtnState

        initWifiState()
    }

    // Counts the coin value up by rate once per tick, up to maxValue, and mirrors it into
    // currentGold and tvCoin.
    inner class ChargeTask : Runnable {
        private var currentValue = 0.0 //当前值
        private var maxValue = 0.0 //最大值
        private var rate = 0.0 //金币每秒速度
        private val intervalMs = 1000L

        constructor() {

        }


        /**
         * Cancels any pending tick first so two chains never run at once. It also publishes the
         * rate to awardRate, then schedules the first tick with MainHandler's default delay.
         */
        fun reset(
            gold: Double,
            maxValue: Double,
            rate: Double
        ) {
            cancelTask()
            Log.d(getLogTag(), "reset current:$gold max:$maxValue rate:$rate")
            currentValue = gold
            this@ChargeTask.maxValue = maxValue
            this@ChargeTask.rate = rate
            awardRate = rate

            MainHandler.cancel(this)
            MainHandler.scheduleDelayed(runnable = this)
        }

        override fun run() {
            txtWifiHint ?: return

            // For example, with currentValue 19.5, rate 1 and maxValue 20, next is 20.5, which is
            // capped to 20.
            var next = currentValue + rate
            next = if (next > maxValue) maxValue else next
            currentValue = next

            // isWifiOrTel only chooses the label, while isPlug decides whether ticking continues.
            val isWifiOrTel = NetworkUtils.isWifiOrMobileConnected(context)
            val isPlug = NetworkChecker.isNetworkAvailable(context)

            txtWifiHint.text = if (isWifiOrTel) "连接wifi赚钱中" else "你有待领取金币"
            // At the cap the label always asks the user to claim, whatever the connection.
            if (currentValue >= maxValue) {
                txtWifiHint.text = "你有待领取金币"
            }
            // currentGold takes currentValue first, so the label shows this tick's value.
            currentGold = currentValue

            tvCoin.text = "+${currentGold.toInt()}"

            // After the cap above, currentValue never exceeds maxValue, so ticking stops only when
            // rate is zero or NetworkChecker reports no connection; at the cap it keeps
            // rescheduling and re-shows the same value.
            if (currentValue <= maxValue && rate > 0 && isPlug) {
                MainHandler.scheduleDelayed(intervalMs, this)
            } else {
                cancelTask()
            }
        }

        /**
         * Removes only this runnable from MainHandler; the current values are kept.
         */
        fun cancelTask() = MainHandler.cancel(this)
    }
}
