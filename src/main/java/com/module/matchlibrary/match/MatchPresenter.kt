/*
 * Turns view events into network calls and feeds the replies back to the view. The constructor
 * registers this object as the view's listener. A status change fetches the current detail for
 * that type and passes it to showDetail. Match info is packed into JSON and uploaded, and the
 * reply is answered with showInfo or showError. Errors in either request are only logged by shared
 * consumers, so the view is not told about them.
 */
package com.module.matchlibrary.match

import android.text.TextUtils
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.module.matchlibrary.data.MatchData
import com.module.matchlibrary.data.MatchDetailData
import com.module.matchlibrary.http.MatchApi
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject

internal class MatchPresenter2(private val mView: MatchPresenter): MatchEventListener {

    init {
        mView.setListener(this)
    }

    override fun onStatusChanged(type: Int) {
        // When getInstance returns null the ?. chain stops, so no request is made and the view is
        // not updated.
        UmkRetrofitUtils.getInstance()?.create(MatchApi::class.java)
            ?.getCurrentDbs(type)
            ?.compose(RequestConfig.getScheduler())
            ?.subscribe(Consumer<MatchDetailData> {
                mView.showDetail(it)
            }, DetailErrorConsumer.instance)
    }

    override fun onMatchInfoReceived(reqType: String, dbsId: String, dbsType: String, step: String, dbsUserId: String) {
        val requestData = JSONObject()

        val uaStatus = JSONObject()
        if (!TextUtils.isEmpty(reqType)) {
            uaStatus.put("reqType", reqType)
        }
        if (!TextUtils.isEmpty(dbsId)) {
            uaStatus.put("dbsId", dbsId)
        }
        if (!TextUtils.isEmpty(dbsType)) {
            uaStatus.put("dbsType", dbsType)
        }
        if (!TextUtils.isEmpty(step)) {
            uaStatus.put("step", step)
        }
        if (!TextUtils.isEmpty(dbsUserId)) {
            uaStatus.put("dbsUserId", dbsUserId)
        }
        // uaStatus goes in as a string, not a nested object, e.g.
        // {"uaStatus":"{\"reqType\":\"a\"}","activityId":"43"}.
        requestData.put("uaStatus", uaStatus.toString())
        requestData.put("activityId", "43")

        val requestBody = RequestBody.create("application/json".toMediaType(), requestData.toString())
        UmkRetrofitUtils.getInstance()?.create(MatchApi::class.java)
            ?.uploadTracking(requestBody)
            ?.compose(RequestConfig.getScheduler())
            ?.map(ResultOkChecker.instance)
            ?.subscribe(Consumer<MatchData> {
                // An ok result echoes reqType to the view; otherwise the server's msg is shown.
                if (it.isResultOk) {
                    mView.showInfo(reqType)
                } else {
                    mView.showError(it.msg)
                }

                LogUtil.d(TAG, "result:$it")
            }, SubmitErrorConsumer.instance)
    }

    companion object {
        private const val TAG = "MatchPresenter"
    }
}
