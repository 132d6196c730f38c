/*
 * Loads sign-in data for two game codes, high and normal, through a game-value presenter, keeps it
 * in mSignData, settles sign-ins and shows the sign dialog as a step of a task flow. requestData
 * builds a GVPresenter around gameValueCallback, whose setListener stores the presenter; until
 * that happens every presenter call here is skipped by its safe call. Fetch results arrive in
 * onResult, and settlement results in onFinished or onReward, which route rewards to whichever
 * finish callback is pending. A countdown started from each result refetches both codes when it
 * reaches zero. doWork shows the dialog and calls runNext once the user leaves it.
 */
package com.lanvelia.sign

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.dialog.LoadingDialog
import com.lanvelia.flow.BaseTaskNode
import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.module.gamevaluelibrary.GVContract
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.AwardData
import com.module.gamevaluelibrary.data.DailyTaskProgress
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.SignInResult
import com.module.gamevaluelibrary.data.TaskGameCode
import org.json.JSONObject
import java.lang.ref.WeakReference

class SignManage : BaseTaskNode() {
    val TAG: String = SignManage::class.java.simpleName

    companion object {
        /**
         * The synchronized lazy means concurrent first calls to getInstance still share one
         * instance.
         */
        private val lazyInstance: Lazy<SignManage> = lazy(LazyThreadSafetyMode.SYNCHRONIZED){ SignManage() }

        fun getInstance(): SignManage {
            return lazyInstance.value
        }
    }

    /**
     * Called only when mSignData reports ready, with the day from getCurrentDay.
     */
    interface SignDataCallback {
        /**
         * 获取到签到数据
         * @param day : 当前签到天数
         * @param state: 签到初始化数据状态
         */
        fun onSignDataUpdate(day: Int, state: SignInState)
    }

    /**
     * onGameFinish receives the amount computed by getReward; onFinish is the failure path driven
     * by onReward.
     */
    interface SignFinishCallback {
        /**
         * 游戏代码结束
         */
        fun onGameFinish(gameCode: String, reward: Int)

        fun onFinish()
    }

    /**
     * Fed by the adapter's updateFlag and saveFlag; a null game code reaches onAdEnd as an empty
     * string.
     */
    interface AdStateCallback {
        /**
         * 广告加载成功;播放
         */
        fun onAdStart(gameCode: String, isDouble: Boolean)

        /**
         * 广告结束
         * @param isSuccess: 是否正常播放结束
         */
        fun onAdEnd(gameCode: String, isSuccess: Boolean)
    }

    /**
     * Runs the readiness polling in execute on the main thread; release drops every pending post.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Held weakly so that this singleton does not keep a finished activity alive.
     */
    private var activityWeakReference: WeakReference<FragmentActivity>? = null

    private var signDataCallback: SignDataCallback? = null

    private var signFinishCallback: SignFinishCallback? = null

    /**
     * Only one of the three finish slots is meant to be pending, because each settle method calls
     * clearCallbacks first.
     */
    private var ordinarySignFinishCallback: SignFinishCallback? = null

    private var togetherSignFinishCallback: SignFinishCallback? = null

    private var adStateCallback: AdStateCallback? = null

    private var onSignDialogVisible: ((Boolean) -> Unit)? = null

    private var signDialog: SignDialog? = null

    private var gameValuePresenter: GVContract.Presenter? = null

    /**
     * Replaced with an empty SignData on each new fetch and filled one game code at a time.
     */
    var mSignData: SignData? = null

    /**
     * Time of the last fetch start, used by requestData to allow at most one new fetch per 60
     * seconds.
     */
    private var loadTime = 0L

    /**
     * Set by the settle methods so that onFinished counts the daily task step only for a
     * settlement started here; refetches from the countdown leave it false.
     */
    private var isSignIn = false


    /**
     * If the activity is gone, or execute cannot show a dialog, the flow moves straight on.
     * Closing with GIVE_UP shows an interstitial ad first, while EARN_MORE advances at once. Any
     * other close type, null included, does not call runNext.
     */
    override fun doWork() {
        //签到页
        val activity = activityWeakReference?.get()
        if(activity != null){
            execute(activity, object : SignDialog.OnSignDialogListener {
                override fun onClose(closeType: SignDialog.CloseType?) {
                    when (closeType) {
                        SignDialog.CloseType.GIVE_UP -> {
                            val loadingDialog = LoadingDialog(activity).apply {
                                // The loading dialog gets the largest timeout, and the ad
                                // callbacks below dismiss it.
                                setTimeout(Int.MAX_VALUE)
                                show()
                            }
                            AdManager.showAd(activity,
                                AdIdManager.getAdId(ShellPosition.NEWQIANDAO, AdKey.DONGJIE, ShellAdListener.instance),
                                object : AdListener {
                                    override fun onAdClicked(type: String, currentAd: Ad) {}

                                    override fun onAdClosed(type: String, isSkip: Boolean, currentAd: Ad) {
                                        loadingDialog.dismiss()
                                        // Both closing and failing to show the ad advance the
                                        // flow, so the step never stalls on the ad.
                                        runNext()
                                    }

                                    override fun onAdRewarded(type: String, currentAd: Ad) {}

                                    override fun onAdShow(type: String, currentAd: Ad) {
                                        loadingDialog.dismiss()
                                    }

                                    override fun onAdShowFailure(type: String, currentAd: Ad) {
                                        loadingDialog.dismiss()
                                        runNext()
                                    }

                                    override fun onNative(type: String, nativeView: View, currentAd: Ad) {}
                                })
                        }
                        //继续赚钱
                        SignDialog.CloseType.EARN_MORE -> {
                            runNext()
                        }
                        else -> {}
                    }
                }

                override fun onUpdate() {}
            }, true){
                runNext()
            }
        }else{
            runNext()
        }
    }

    /**
     * The node takes part in every flow run; skipping happens inside doWork.
     */
    override fun shouldRun(): Boolean {
        return true
    }


    private val gameValueCallback = object: GVViewAdapter() {
        // The presenter reaches this manager only through this hook, which fires when GVPresenter
        // is given the adapter.
        override fun setListener(mPresenter: GVContract.Presenter) {
            gameValuePresenter = mPresenter
        }

        // A settlement result for one game code: the new data is stored and the reward goes to the
        // matching single callback and to the combined one. With togetherSignFinish pending, this
        // runs once per code and the combined wrapper adds the two values.
        override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.highSigninType) {
                // 高级签到数据
                mSignData!!.gameHighSignin = mGameValueResult.data?.extensions?.gameHighSignin

                signFinishCallback?.onGameFinish(gameCode, getReward(mGameValueResult.data?.extensions?.gameHighSignin, mGameValueResult.data?.awards))
                // The single callback is cleared after one use, while the combined wrapper waits
                // for the second code and clears itself.
                signFinishCallback = null
                togetherSignFinishCallback?.onGameFinish(gameCode, getReward(mGameValueResult.data?.extensions?.gameHighSignin, mGameValueResult.data?.awards))

            } else if (gameCode == GameTypes.highSigninNormalType) {
                // 普通签到数据
                mSignData!!.gameHighSigninNormal = mGameValueResult.data?.extensions?.gameHighSignin__Normal

                ordinarySignFinishCallback?.onGameFinish(gameCode, getReward(mGameValueResult.data?.extensions?.gameHighSignin__Normal, mGameValueResult.data?.awards))
                ordinarySignFinishCallback = null
                togetherSignFinishCallback?.onGameFinish(gameCode, getReward(mGameValueResult.data?.extensions?.gameHighSignin__Normal, mGameValueResult.data?.awards))
            }

            // The data callback fires only once both codes have data.
            signDataCallback?.apply {
                if (mSignData!!.isDataReady()) {
                    this.onSignDataUpdate(getCurrentDay(), mSignData!!.getState())
                }
            }

            // 计时完成事件
            SignTomorrowCountDown.instance.setDuration(mGameValueResult.data?.nextCountdown!! * 1000, countDownCallback)
            // After togetherSignFinish, the first of the two results completes the step and clears
            // the flag, so the step is counted once.
            if (isSignIn) {
                DailyTaskProgress.INSTANCE.completeStep(TaskGameCode.GameSignin)
            }
            isSignIn = false
            LogUtil.d(TAG, "GameFinishSuccess: gameCode = $gameCode")
        }

        // A fetch result from onGameStart stores data and restarts the countdown but touches no
        // finish callback. nextCountdown is in seconds, so 3600 becomes 3,600,000 ms.
        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.highSigninType) {
                mSignData!!.gameHighSignin = mGameValueResult.data?.extensions?.gameHighSignin

            } else if (gameCode == GameTypes.highSigninNormalType) {
                mSignData!!.gameHighSigninNormal = mGameValueResult.data?.extensions?.gameHighSignin__Normal
            }
            LogUtil.i(TAG, "请求新签到数据成功: gameCode = $gameCode")
            signDataCallback?.apply {
                if (mSignData!!.isDataReady()) {
                    LogUtil.i(TAG, "请求新签到数据解析完成")
                    this.onSignDataUpdate(getCurrentDay(), mSignData!!.getState())
                }
            }

            // 计时完成事件
            SignTomorrowCountDown.instance.setDuration(mGameValueResult.data?.nextCountdown!! * 1000, countDownCallback)
        }

        override fun updateFlag(gameCode: String, isDouble: Boolean) {
            adStateCallback?.onAdStart(gameCode, isDouble)
        }

        override fun saveFlag(gameCode: String?, isSuccess: Boolean) {
            adStateCallback?.onAdEnd(gameCode ?: "", isSuccess)
        }

        override fun onHidden(gameCode: String?) {
            super.onHidden(gameCode)

            LogUtil.e(TAG, "onGameStartFailure: $gameCode")
        }

        // A settlement failure notifies every pending callback and clears the single ones. The
        // combined wrapper clears itself in onFinish, so when both codes fail its caller hears
        // only once.
        override fun onReward(gameCode: String, code: Int?, error: String?) {
            super.onReward(gameCode, code, error)
            isSignIn = false
            LogUtil.e(TAG, "onGameFinishFailure: $error")
            ordinarySignFinishCallback?.onFinish()
            ordinarySignFinishCallback = null
            signFinishCallback?.onFinish()
            signFinishCallback = null
            togetherSignFinishCallback?.onFinish()
        }
    }

    /**
     * At zero the next sign-in period starts, so both codes are fetched again.
     */
    private val countDownCallback = object : SignTomorrowCountDown.OnCountDownListener{
        override fun onRemainingTime(millis: Long) {
            mSignData?.onRemainingTime(millis)
            if (millis <= 0) {
                gameValuePresenter?.onGameStart(GameTypes.highSigninType)
                gameValuePresenter?.onGameStart(GameTypes.highSigninNormalType)
            }
        }
    }

    private fun clearCallbacks() {
        ordinarySignFinishCallback = null
        signFinishCallback = null
        togetherSignFinishCallback = null
    }

    /**
     * This is day minus one while today is unsigned. With day 3 it returns 2 before signing and 3
     * after, and 0 when data is missing or not ready.
     */
    fun getCurrentDay(): Int {
        val day = mSignData?.run {
            if (mSignData!!.isDataReady()) {
                if (mSignData!!.isTodaySigned) {
                    mSignData!!.day
                } else {
                    mSignData!!.day - 1
                }
            } else 0
        } ?:0

        LogUtil.i(TAG, "签到天数: $day")

        return day
    }

    /**
     * mSignData and loadTime survive, so a later requestData can reuse ready data without
     * fetching.
     */
    fun release() {
        clearCallbacks()
        activityWeakReference?.clear()
        activityWeakReference = null
        signDataCallback = null
        // The listener is detached before dismissing, so the dialog's close handling is not run on
        // release.
        signDialog?.listener = null
        signDialog?.dismiss()
        signDialog = null
        onSignDialogVisible = null
        handler.removeCallbacksAndMessages(null)
        adStateCallback = null
    }


    /**
     * Pushes the current data again; it does nothing without a callback or with incomplete data.
     */
    fun statusUpdate(){
        if(signDataCallback == null || mSignData == null){
            return
        }
        if(mSignData!!.isDataReady()){
            signDataCallback!!.onSignDataUpdate(getCurrentDay(),mSignData!!.getState())
        }
    }


    /**
     * 普通+高级签到结算
     */
    fun togetherSignFinish(signFinishCallback: SignFinishCallback, playAdSuccess: Boolean) {
        // highValue and normalValue belong to this call, and the wrapper reports only once both
        // are set. With high 20 and normal 10, the caller gets onGameFinish(highSigninNormalType,
        // 30).
        clearCallbacks()

        var highValue: Int? = null
        var normalValue: Int? = null

        this.togetherSignFinishCallback = object : SignFinishCallback {
            override fun onGameFinish(gameCode: String, value: Int) {
                if (gameCode == GameTypes.highSigninType) {
                    highValue = value
                } else if (gameCode == GameTypes.highSigninNormalType) {
                    normalValue = value
                }
                if (normalValue != null && highValue != null) {
                    signFinishCallback.onGameFinish(GameTypes.highSigninNormalType, normalValue!! + highValue!!)
                    togetherSignFinishCallback = null
                }
            }

            override fun onFinish() {
                signFinishCallback.onFinish()
                togetherSignFinishCallback = null
            }

        }
        LogUtil.i(TAG, "普通+高级签到结算")
        isSignIn = true
        var params: String? = null
        // When the rewarded video did not play, the finish request carries {"noVideo":"1"}.
        // Otherwise params stay null.
        if (!playAdSuccess) {
            val paramsJSON = JSONObject()
            paramsJSON.put("noVideo", "1")
            params = paramsJSON.toString()
        }
        // The two finish requests are independent, so their results may arrive in either order.
        gameValuePresenter?.onGameFinish(GameTypes.highSigninType, params)
        gameValuePresenter?.onGameFinish(GameTypes.highSigninNormalType, params)
    }

    /**
     * The ad state is always reported under the high sign-in code with the "rvideo" type.
     */
    fun onAdState(statType: Int, adStateCallback: AdStateCallback) {
        this.adStateCallback = adStateCallback

        gameValuePresenter?.onAdState(GameTypes.highSigninType,statType,"rvideo")
    }

    /**
     * 高级签到结算
     */
    fun advancedSignFinish(signFinishCallback: SignFinishCallback, playAdSuccess: Boolean) {
        // Settles only the high code; like the combined path, it sends {"noVideo":"1"} when the
        // video did not play.
        clearCallbacks()
        this.signFinishCallback = signFinishCallback
        LogUtil.i(TAG, "结算高级签到")
        isSignIn = true
        var params: String? = null
        if (!playAdSuccess) {
            val paramsJSON = JSONObject()
            paramsJSON.put("noVideo", "1")
            params = paramsJSON.toString()
        }
        gameValuePresenter?.onGameFinish(GameTypes.highSigninType, params)
    }

    /**
     * 普通签到结算
     */
    fun ordinarySignFinish(signFinishCallback: SignFinishCallback) {
        // Settles the normal code without extra parameters.
        clearCallbacks()

        this.ordinarySignFinishCallback = signFinishCallback
        LogUtil.i(TAG, "结算普通签到")
        isSignIn = true
        gameValuePresenter?.onGameFinish(GameTypes.highSigninNormalType)
    }

    /**
     * The first award in the result wins. Otherwise a seven-entry award table is indexed by
     * currentDay - 1, so day 3 reads index 2. Anything else yields 0.
     */
    private fun getReward(data: SignInResult?, list : List<AwardData>?):Int {
        return when{
            list != null && list.size > 0 -> {
                list[0].amount!!.toInt()
            }
            data != null && data.awards != null && data.awards!!.size == 7 -> {
                data.awards!![data.currentDay - 1].amount!!.toInt()
            }
            else -> {
                return 0
            }
        }
    }

    /*-------------------------------- PUBLIC METHOD --------------------------------*/

    /**
     * 请求数据
     * @param activity UI容器
     * @param signDataCallback 请求签到数据回调
     * @param onSignDialogVisible  签到弹窗状态
     */
    fun requestData(activity: FragmentActivity, signDataCallback: SignDataCallback, onSignDialogVisible:  (Boolean) -> Unit) {
        // A new presenter is built on every call, and it rebinds gameValuePresenter through
        // setListener.
        GVPresenter(gameValueCallback)
        this.activityWeakReference = WeakReference(activity)
        this.signDataCallback = signDataCallback
        this.onSignDialogVisible = onSignDialogVisible
        if (mSignData != null && mSignData!!.isDataReady()) {
            signDataCallback.onSignDataUpdate(getCurrentDay(), mSignData!!.getState())

        } else {
            // A fetch starts only when none was started before or the last one began over 60 s
            // ago. A call 30 s after an unfinished fetch just waits for that result.
            if (loadTime != 0L && System.currentTimeMillis() - loadTime > 60 * 1000 || loadTime == 0L) {
                LogUtil.i(TAG, "请求新签到数据")
                loadTime = System.currentTimeMillis()
                // The new SignData drops any half-filled data, so readiness needs both fresh
                // results.
                mSignData = SignData()
                gameValuePresenter?.onGameStart(GameTypes.highSigninType)
                gameValuePresenter?.onGameStart(GameTypes.highSigninNormalType)
            }
        }
    }




    /**
     * 在主页面展示签到弹窗
     */
    private fun execute(activity: FragmentActivity, listener: SignDialog.OnSignDialogListener,isAuto:Boolean?,function: ()->Unit) {
        // The auto-sign flag is saved before any check. If the activity is gone, or showDialog
        // returns null for lack of network, the fallback runs instead.
        val showDialog = { signDate : SignData ->
            LogUtil.i(TAG, "showDialog execute：${signDate.isDataReady()} activityWeakReference:${activityWeakReference?.get()}")
            if(activityWeakReference?.get() != null){
                //设置今日已经自动签到过
                SpDefaults.putBoolean("key_today_auto", true)
                if(isAuto == true){
                    // In auto mode the dialog appears only while high sign-in has remaining times
                    // above 0; otherwise the flow just continues.
                    if((signDate.gameHighSignin?.remainingTimes ?: 0) > 0){
                        if (showDialog(activity,listener, true) == null) function()
                    }else{
                        function()
                    }
                }else{
                    if (showDialog(activity,listener, true) == null) function()
                }
            }else{
                function()
            }
        }
        // Ready data shows the dialog at once; otherwise readiness is polled.
        if (mSignData != null && mSignData!!.isDataReady()) {//同步
            LogUtil.i(TAG, "showDialog 同步：数据加载成功")
            showDialog(mSignData!!)
        } else {//异步检查
            val checkInterval : Long = 500
            // With 500 ms steps, the 10 s budget gives 20 checks. checkTotal is reduced before it
            // is tested, so the 20th failed check, about 10 s in, reaches 0 and runs the fallback.
            var checkTotal : Long = 10 * 1000
            handler.postDelayed(object : Runnable{
                override fun run() {
                    if (mSignData != null && mSignData!!.isDataReady()) {
                        LogUtil.i(TAG, "showDialog 异步：数据加载成功")
                        showDialog(mSignData!!)
                        handler.removeCallbacks(this)
                    } else {
                        checkTotal -= checkInterval
                        LogUtil.d(TAG, "showDialog 异步：倒计时：${checkTotal / 1000}")
                        if (checkTotal <= 0) {
                            function()
                            handler.removeCallbacks(this)
                        }else{
                            handler.postDelayed(this, checkInterval)
                        }
                    }
                }

            }, checkInterval)
        }
    }

    /**
     * Returns null without network. With data not ready, it returns the current signDialog
     * unchanged, which may be null. Manual opens also log a stat event.
     */
    fun showDialog(activity: FragmentActivity, onSignDialogListener: SignDialog.OnSignDialogListener, auto: Boolean = false) : SignDialog? {
        LogUtil.i(TAG, "签到弹窗--弹出--isAvailable：${NetworkChecker.isNetworkAvailable(activity)}")
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return null
        }
        if (!auto) {
            StatReporter.getInstance().onEventWithParams("网赚_签到入口_点击", "", StatParam("status", getStatStatus(mSignData)))
        }

        LogUtil.i(TAG, "签到弹窗--弹出--" + mSignData?.isDataReady())
        if (mSignData != null && mSignData!!.isDataReady()) {
            onSignDialogVisible?.invoke(true)
            // An open dialog is replaced with its dismiss listener removed first, so visibility is
            // not reported false between the two dialogs.
            if (signDialog != null && signDialog!!.isShowing) {
                signDialog!!.setOnDismissListener(null)
                signDialog!!.dismiss()
                signDialog = null
            }
            signDialog = SignDialog.Builder(activity).run {
                setListener(onSignDialogListener)
                setSignData(mSignData!!)
                setSource(auto)
                build()
            }
            signDialog?.setCancelable(false)
            signDialog?.setCanceledOnTouchOutside(false)
            // Visibility is reported true before show and false on any dismiss, except the
            // replacement dismiss above.
            signDialog?.setOnDismissListener { di -> onSignDialogVisible?.invoke(false) }
            signDialog!!.show()
        }
        return signDialog
    }

    /**
     * Maps the sign-in state to the stat code: -1 without data, 0 waiting, 1 ended, 2 can sign in.
     */
    private fun getStatStatus(signData: SignData?): Int {
        signData ?: return -1
        return signData.run {
            return when (getState()) {
                SignInState.SignInWait -> 0
                SignInState.SignInEnd -> 1
                SignInState.CanSignIn -> 2
            }
        }
    }
}
