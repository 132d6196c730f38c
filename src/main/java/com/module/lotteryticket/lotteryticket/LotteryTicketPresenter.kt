/*
 * Sends the lottery-ticket network requests and routes their results back to mView. Each override
 * creates LotteryTicketApi from UmkRetrofitUtils, applies RequestConfig.getScheduler() and
 * subscribes. An ok result goes to a matching mView handler, any other result passes its msg to
 * mView.requestBeforeInfo, and a thrown error goes to a logging handler object. If getInstance()
 * yields null, the safe-call chain skips the request and no callback runs.
 */
package com.module.lotteryticket.lotteryticket

import android.text.TextUtils
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.module.lotteryticket.http.LotteryTicketApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject

class LotteryTicketPresenter2(private val mView: LotteryTicketPresenter) : LotteryTicketView {

    /**
     * Registers this object with mView as soon as it is built, before any request method can be
     * called.
     */
    init {
        mView.attachView(this)
    }

    override fun hideLoading() {
        val lotteryTicketApi = UmkRetrofitUtils.getInstance()?.create(LotteryTicketApi::class.java)
        val paramsInfo =
            lotteryTicketApi?.getVoucherList()?.compose(RequestConfig.getScheduler())
        // Failure responses and thrown errors take different paths: the first reaches mView
        // through requestBeforeInfo, the second is only logged.
        paramsInfo?.subscribe({ result ->
            if (result.isResultOk)
                mView.handleVoucherList(result)
            else
                mView.requestBeforeInfo(result.msg)
        }, VoucherListErrorHandler)
    }

    override fun showLoading() {
        val lotteryTicketApi = UmkRetrofitUtils.getInstance()?.create(LotteryTicketApi::class.java)
        val paramsInfo =
            lotteryTicketApi?.getTopTip()?.compose(RequestConfig.getScheduler())
        paramsInfo?.subscribe({ result ->
            if (result.isResultOk)
                mView.handleTopTip(result)
            else
                mView.requestBeforeInfo(result.msg)
        }, UserErrorHandler)
    }

    override fun showError(voucherRecordId: String) {
        val lotteryTicketApi = UmkRetrofitUtils.getInstance()?.create(LotteryTicketApi::class.java)
        val paramsInfo =
            lotteryTicketApi?.getBeforeInfo(voucherRecordId)?.compose(RequestConfig.getScheduler())
        paramsInfo?.subscribe({ result ->
            if (result.isResultOk)
                mView.handleBeforeInfo(result)
            else
                mView.requestBeforeInfo(result.msg)
        }, BeforeInfoErrorHandler)
    }

    override fun showToast(voucherRecordId: String) {
        val lotteryTicketApi = UmkRetrofitUtils.getInstance()?.create(LotteryTicketApi::class.java)
        val paramsInfo =
            lotteryTicketApi?.bet(voucherRecordId)?.compose(RequestConfig.getScheduler())
        paramsInfo?.subscribe({ result ->
            if (result.isResultOk)
                mView.handleBetResult(result)
            else
                mView.requestBeforeInfo(result.msg)
        }, BetErrorHandler)
    }

    /**
     * Builds the body by hand: uaStatus is itself a JSON string, and an empty or null reqType or
     * awardId is left out. For reqType "a" and a null awardId, uaStatus holds the string
     * {"reqType":"a"} and activityId is "47".
     */
    override fun showDialog(reqType: String?, awardId: String?) {
        // 创建一个包含键值对的JSON对象
        val json = JSONObject().apply {
            put("uaStatus", JSONObject().apply {
                if (!TextUtils.isEmpty(reqType)) {
                    put("reqType", reqType)
                }
                if (!TextUtils.isEmpty(awardId)) {
                    put("awardId", awardId)
                }
            }.toString())
            put("activityId", "47")
        }
        // 定义一个MediaType对象，包含MIME类型
        val mediaType = "application/json".toMediaType()
        // 直接使用JSON对象的toString()方法，这将产生一个JSON字符串
        val requestBody1 = RequestBody.create(mediaType, json.toString())
        val lotteryTicketApi = UmkRetrofitUtils.getInstance()?.create(LotteryTicketApi::class.java)
        // GoldResultMapper runs after the scheduler transform and passes each response through
        // unchanged.
        val paramsInfo =
            lotteryTicketApi?.uploadTracking(requestBody1)?.compose(RequestConfig.getScheduler())
                ?.map(GoldResultMapper)
        paramsInfo?.subscribe({ result ->
            if (result.isResultOk) {
                mView.release()
            } else {
                mView.requestBeforeInfo(result.msg)
            }
            // Logs every response, ok or not, after it has been handled.
            LogUtil.log("LotteryTicketPresenter", "result:" + result)
        }, GoldErrorHandler)
    }


    companion object
}
