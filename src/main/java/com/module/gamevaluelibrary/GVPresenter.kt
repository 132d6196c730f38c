/*
 * Builds JSON bodies for game start, finish, double, ad-state and ecpm reports, posts them through
 * the GameApi service from RetrofitClient, and routes each reply or error to callbacks on the
 * attached GameValueListener. At construction the listener is given this presenter, and the
 * listener is cleared when the optional lifecycle owner is destroyed, so later replies are dropped
 * by the null-safe mView calls. A successful start may trigger an AB info report, limited to once
 * per process by the shared companion flag valueUploaded. Only finish-report subscriptions are
 * kept in mAllFinish, which cancelAllFinish disposes.
 */
package com.module.gamevaluelibrary

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalnora.AdManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.out.MoneySdk
import com.lanvelia.utils.MainHandler
import com.module.library.utils.DensityUtil
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * mView is a nullable var so it can be cleared on destroy; without a lifecycleOwner nothing clears
 * it automatically.
 */
class GVPresenter(private var mView: GameValueListener?,
                  lifecycleOwner: LifecycleOwner? = null)
    : GVContract.Presenter {
    private val TAG = "GVPresenter"
    /**
     * Holds the Disposables of finish reports so cancelAllFinish can dispose them; the list is
     * created on first use.
     */
    private val mAllFinish: MutableList<Disposable> by lazy { mutableListOf<Disposable>() }

    init {
        // The view gets this presenter before any request is made, so it can call back into it.
        mView?.setListener(this)

        lifecycleOwner?.lifecycle?.run {
            // An owner that is already destroyed gets no observer, and the view is dropped at once
            // so no callback reaches it.
            if (currentState == Lifecycle.State.DESTROYED) {
                mView = null
            } else {
                addObserver(LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            // Requests still in flight complete normally, but their results now
                            // fall on a null view and are ignored.
                            mView = null
                        }
                        else -> {

                        }
                    }
                })
            }
        }
    }

    override fun onGameFinish(gameCode: String, extensions: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("gameCode", gameCode)
        // The three cached flags are always sent as the constant 1 in every report built here.
        jsonObject.put("cachedInterstitial", 1)
        jsonObject.put("cachedVideo", 1)
        jsonObject.put("cachedNative", 1)
        // Client clock in milliseconds at the moment of the call.
        jsonObject.put("timestamp", System.currentTimeMillis())
        val businessObject = JSONObject()
        // bizAction carries the app version name, version code and channel, repeated in every
        // report.
        businessObject.put("productversionname", DensityUtil.getVersionName())
        businessObject.put("productversioncode", DensityUtil.getVersionCode())
        businessObject.put("channel", MoneySdk.getChannel())
        jsonObject.put("bizAction", businessObject)
        // A non-null extensions must be a JSON object string; otherwise JSONObject throws
        // JSONException here and no request is sent.
        extensions?.let { jsonObject.put("extensions", JSONObject(it)) }
        val body: RequestBody = jsonObject.toString().toRequestBody("application/json".toMediaType())

        // Every link is null-safe, so if getInstance returns null no request goes out, no callback
        // fires and disposable stays null.
        val disposable = RetrofitClient.getInstance()
                ?.create(GameApi::class.java)
                ?.reportGameFinished(body)
                ?.compose(RequestConfig.getScheduler())
                ?.subscribe({ latestStatReport ->

                    if (latestStatReport.isResultOk()) {
                        // A result-ok reply goes to onFinished with the whole report; any other
                        // reply goes to onReward with the server code and message.
                        mView?.onFinished(gameCode, latestStatReport)
                    } else {
                        mView?.onReward(gameCode, latestStatReport.code, latestStatReport.msg)
                    }
                }, { throwable ->
                    LogUtil.logError(TAG, throwable)

                    // Errors also go to onReward but with a null code, which separates them from a
                    // server rejection that carries a code.
                    mView?.onReward(gameCode, null, throwable?.message)
                })
        disposable?.let { mAllFinish.add(it) }
    }

    /**
     * Sends the same body shape as onGameFinish to startGame; this subscription is not added to
     * mAllFinish.
     */
    override fun onGameStart(gameCode: String, extensions: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("gameCode", gameCode)
        jsonObject.put("cachedInterstitial", 1)
        jsonObject.put("cachedVideo", 1)
        jsonObject.put("cachedNative", 1)
        jsonObject.put("timestamp", System.currentTimeMillis())
        val businessObject = JSONObject()
        businessObject.put("productversionname", DensityUtil.getVersionName())
        businessObject.put("productversioncode", DensityUtil.getVersionCode())
        businessObject.put("channel", MoneySdk.getChannel())
        jsonObject.put("bizAction", businessObject)
        extensions?.let { jsonObject.put("extensions", JSONObject(it)) }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())

        RetrofitClient.getInstance()
                ?.create(GameApi::class.java)
                ?.startGame(body)
                ?.compose(RequestConfig.getScheduler())
                ?.subscribe({ result ->

                    if (result.isResultOk()) {
                        mView?.onResult(gameCode, result)

                        // AB info is reported only when the successful reply carries a
                        // valueConfId.
                        result.data?.valueConfId?.let {
                            trackUserEvent(it)
                        }
                    } else {
                        // Both a rejection and an error end in onHidden with the message.
                        mView?.onHidden(result.msg)
                    }
                }, { throwable ->
                    LogUtil.logError(TAG, throwable)

                    mView?.onHidden(throwable?.message)
                })
    }

    /**
     * Once a non-empty id has been handled, the shared flag blocks every later call from any
     * presenter.
     */
    private fun trackUserEvent(valueConfId: String) {
        if (!valueUploaded
                && !TextUtils.isEmpty(valueConfId)) {//只要上报一次
            val jsonObject = JSONObject()
            jsonObject.put("value_conf_id", valueConfId)
            val json = jsonObject.toString()
            LogUtil.log(TAG, "上报大数据，补充AB信息: $json")
            // The report waits for the AdManager ids listener and then a further 1100 ms on the
            // main handler; the flag below is set right away, before the report runs.
            AdManager.getInstance().registerIdsListener {
                MainHandler.scheduleDelayed(1100L) {
                    AdManager.getInstance().reportAbInfo(json)
                }
            }

            valueUploaded = true
        }
    }

    /**
     * The outcome is also mirrored to onAdState with GameTypes.doubleType and "rvideo": statType 1
     * on success, 0 on rejection or error, sent before the view callback.
     */
    override fun onGameDouble(gameCode: String, extensions: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("gameCode", gameCode)
        jsonObject.put("cachedInterstitial", 1)
        jsonObject.put("cachedVideo", 1)
        jsonObject.put("cachedNative", 1)
        jsonObject.put("timestamp", System.currentTimeMillis())
        val businessObject = JSONObject()
        businessObject.put("productversionname", DensityUtil.getVersionName())
        businessObject.put("productversioncode", DensityUtil.getVersionCode())
        businessObject.put("channel", MoneySdk.getChannel())
        jsonObject.put("bizAction", businessObject)
        extensions?.let { jsonObject.put("extensions", JSONObject(it)) }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())

        RetrofitClient.getInstance()
                ?.create(GameApi::class.java)
                ?.reportGameDoubled(body)
                ?.compose(RequestConfig.getScheduler())
                ?.subscribe({ result ->

                    if (result.isResultOk()) {
                        onAdState(GameTypes.doubleType, 1, "rvideo")

                        mView?.onStarted(gameCode, result)
                    } else {
                        onAdState(GameTypes.doubleType, 0, "rvideo")

                        mView?.onError(result.msg)
                    }
                }, { throwable ->
                    LogUtil.logError(TAG, throwable)

                    onAdState(GameTypes.doubleType, 0, "rvideo")

                    mView?.onError(throwable?.message)
                })
    }

    /**
     * Unlike the game reports, this body has no timestamp; totalPass passed to the view is true
     * only when statType is 1.
     */
    override fun onAdState(gameCode: String, statType: Int, adFormat: String?) {

        val jsonObject = JSONObject()
        jsonObject.put("gameCode", gameCode)
        jsonObject.put("cachedInterstitial", 1)
        jsonObject.put("cachedVideo", 1)
        jsonObject.put("cachedNative", 1)
        val businessObject = JSONObject()
        businessObject.put("productversionname", DensityUtil.getVersionName())
        businessObject.put("productversioncode", DensityUtil.getVersionCode())
        businessObject.put("channel", MoneySdk.getChannel())
        jsonObject.put("bizAction", businessObject)
        val statObject = JSONObject()
        // For "ins": video 0, interstitial 1; for "rvideo": video 1, interstitial 0; any other
        // value, null included, gives 0 and 0.
        statObject.put("video", if (adFormat == "ins") 0 else (if (adFormat == "rvideo") 1 else 0))
        statObject.put("interstitial", if (adFormat == "ins") 1 else 0)
        statObject.put("statType", statType)
        jsonObject.put("stat", statObject)
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())

        RetrofitClient.getInstance()
                ?.create(GameApi::class.java)
                ?.reportStat(body)
                ?.compose(RequestConfig.getScheduler())
                ?.subscribe({ result ->
                    val totalPass = if (statType == 1) true else false
                    // Success goes to updateFlag; rejection and error both go to saveFlag with the
                    // message.
                    if (result.isResultOk()) {
                        mView?.updateFlag(gameCode, totalPass)
                    } else {
                        mView?.saveFlag(result.msg, totalPass)
                    }
                }, { throwable ->
                    LogUtil.logError(TAG, throwable)

                    val totalPass = if (statType == 1) true else false

                    mView?.saveFlag(throwable?.message, totalPass)
                })
    }

    /**
     * Putting null for gameCode removes that key in org.json, so the body carries no gameCode.
     */
    override fun onReportEcpm(ecpm: Float) {
        val jsonObject = JSONObject()
        jsonObject.put("gameCode", null)
        jsonObject.put("cachedInterstitial", 1)
        jsonObject.put("cachedVideo", 1)
        jsonObject.put("cachedNative", 1)
        jsonObject.put("ecpm", ecpm)
        val businessObject = JSONObject()
        businessObject.put("productversionname", DensityUtil.getVersionName())
        businessObject.put("productversioncode", DensityUtil.getVersionCode())
        businessObject.put("channel", MoneySdk.getChannel())
        jsonObject.put("bizAction", businessObject)
        val statObject = JSONObject()
        // With "open" the checks below give video 0 and interstitial 0, and statType is fixed at
        // 1.
        val adFormat = "open"
        statObject.put("video", if (adFormat == "ins") 0 else (if (adFormat == "rvideo") 1 else 0))
        statObject.put("interstitial", if (adFormat == "ins") 1 else 0)
        statObject.put("statType", 1)
        jsonObject.put("stat", statObject)
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())

        RetrofitClient.getInstance()
                ?.create(GameApi::class.java)
                ?.reportStat(body)
                ?.compose(RequestConfig.getScheduler())
                ?.subscribe({ result ->

                    if (result.isResultOk()) {
                        // Success calls onClose; rejection and error both call onDoubled with the
                        // message.
                        mView?.onClose()
                    } else {
                        mView?.onDoubled(result.msg)
                    }
                }, { throwable ->
                    LogUtil.logError(TAG, throwable)

                    mView?.onDoubled(throwable?.message)
                })
    }

    /**
     * Disposing stops pending finish callbacks; the list is kept, and disposing an already
     * disposed Disposable has no effect.
     */
    override fun cancelAllFinish() {
        for (disposable in mAllFinish) {
            disposable.dispose()
        }
    }

    companion object {
        /**
         * Shared by all presenters for the life of the process; once true, trackUserEvent sends
         * nothing more.
         */
        var valueUploaded = false
    }
}
