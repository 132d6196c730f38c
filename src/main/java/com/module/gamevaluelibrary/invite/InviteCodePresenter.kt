/*
 * Turns the three invite callbacks from the view into network requests and sends each outcome back
 * to the view. The presenter registers itself as the view's callback when it is built. onSuccess
 * submits an entered invite code and onFailure fetches invite info, and both send the same JSON
 * body of game code, flags, timestamp and app version and channel. onDismiss fetches awards with
 * no body. Each request is made through RetrofitClient's GameApi with RequestConfig's scheduler,
 * and successes, server errors and transport errors each go to their own view method.
 */
package com.module.gamevaluelibrary.invite

import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.out.MoneySdk
import com.module.gamevaluelibrary.GameApi
import com.module.gamevaluelibrary.RetrofitClient
import com.module.library.utils.DensityUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject

class InviteCodePresenter(private val mView: InviteView) : InviteCallback {
    private val TAG = "InviteCodePresenter"

    /**
     * Registering in init means the view can call back into this presenter as soon as the
     * constructor returns.
     */
    init {
        mView.setCallback(this)
    }

    override fun onSuccess(inviteCode: String,gameCode:String) {
        // Same body as onFailure. The three cached flags are always 1, the timestamp is in
        // epoch milliseconds, and version and channel go in a nested bizAction object.
        val requestParams = JSONObject()
        requestParams.put("gameCode", gameCode)
        requestParams.put("cachedInterstitial", 1)
        requestParams.put("cachedVideo", 1)
        requestParams.put("cachedNative", 1)
        requestParams.put("timestamp", System.currentTimeMillis())
        val bizActionJson = JSONObject()
        bizActionJson.put("productversionname", DensityUtil.getVersionName())
        bizActionJson.put("productversioncode", DensityUtil.getVersionCode())
        bizActionJson.put("channel", MoneySdk.getChannel())

        requestParams.put("bizAction", bizActionJson)
        val body = RequestBody.create("application/json".toMediaType(), requestParams.toString())
        // If getInstance() or create() yields null, the safe-call chain stops here, so no request
        // is sent and the view gets no update at all.
        RetrofitClient.getInstance()?.create(GameApi::class.java)?.enterInviteCode(inviteCode,body)?.compose(RequestConfig.getScheduler())
            ?.subscribe({ result ->
                if(result.isResultOk()) {
                    mView.showEnterCodeResult(result)
                }
                else{
                    // Only this exact server message is replaced with a readable prompt; any other
                    // error text reaches showProgress unchanged.
                    if("invite code is not exist[null]"==result.msg){
                        result.msg="请输入正确的邀请码"
                    }
                    mView.showProgress(result.msg)
                }

            }, { e ->
                mView.showProgress("请求失败")
                // The transport or parsing error has already been shown as fixed failure text;
                // here it is also logged under TAG.
                LogUtil.e(TAG, e)
            })
    }

    override fun onFailure(gameCode: String) {
        val requestParams = JSONObject()
        requestParams.put("gameCode", gameCode)
        requestParams.put("cachedInterstitial", 1)
        requestParams.put("cachedVideo", 1)
        requestParams.put("cachedNative", 1)
        requestParams.put("timestamp", System.currentTimeMillis())
        val bizActionJson = JSONObject()
        bizActionJson.put("productversionname", DensityUtil.getVersionName())
        bizActionJson.put("productversioncode", DensityUtil.getVersionCode())
        bizActionJson.put("channel", MoneySdk.getChannel())

        requestParams.put("bizAction", bizActionJson)
        val body = RequestBody.create("application/json".toMediaType(), requestParams.toString())
        // Unlike onSuccess, errors here go to showTip rather than showProgress, and no message is
        // rewritten.
        RetrofitClient.getInstance()?.create(GameApi::class.java)?.getInviteInfo(body)?.compose(RequestConfig.getScheduler())
            ?.subscribe({ result ->
                if(result.isResultOk()) {
                    mView.showInviteInfo(result)
                }
                else{
                    mView.showTip(result.msg)
                }

            }, { e ->
                mView.showTip("请求失败")
                LogUtil.e(TAG, e)
            })
    }

    override fun onDismiss() {
        // No request body is built, so the server receives neither game code nor version info for
        // this call.
        RetrofitClient.getInstance()?.create(GameApi::class.java)?.getInviteAwards()?.compose(RequestConfig.getScheduler())
            ?.subscribe({ result ->
                if(result.isResultOk()) {
                    mView.showInviteCodeResult(result)
                }
                else{
                    mView.showError(result.msg)
                }

            }, { e ->
                mView.showError("请求失败")
                LogUtil.e(TAG, e)
            })
    }
}
