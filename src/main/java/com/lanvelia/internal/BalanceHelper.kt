/*
 * Wraps four balance and withdrawal requests, each of which builds its parameters, creates
 * ApiService through UmkRetrofitUtils, applies RequestConfig's scheduler and subscribes. Results
 * reach the OnBalanceHelper listener given to the constructor. Errors go to private consumers that
 * only log, so the listener never hears of a failed request. The paths differ in what they report:
 * getAmountTypes reports on every response, with an empty list when it is not OK.
 * getSmallwithdrawals reports only OK results, and both withdraw methods pass every result on
 * unchecked. When UmkRetrofitUtils.getInstance() returns null, no request is sent and no callback
 * runs.
 */
package com.lanvelia.internal

import com.lanvelia.data.AmountType
import com.lanvelia.data.AmountTypeResult
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class BalanceHelper(listener: OnBalanceHelper? = null) {
    /**
     * May be null; each callback checks it first, so results that arrive with no listener are
     * dropped.
     */
    private var mListener: OnBalanceHelper? = listener

    /**
     * onRequestWithdraw serves both requestWithdraw and requestWithdrawWx, so a listener cannot
     * tell from the callback which request produced the result.
     */
    interface OnBalanceHelper {
        fun onRequestWithdraw(requestWithdrawResult: RequestWithdrawResult)
        fun onSmallwithdrawals(smallwithdrawalsResult: SmallwithdrawalsResult)
        fun onAmountTypes(amountTypes: List<AmountType>)
    }

    // Passes the result through unchanged
    private object AmountTypeChecker : Function<AmountTypeResult, AmountTypeResult> {
        @Throws(Exception::class)
        override fun apply(data: AmountTypeResult): AmountTypeResult {
            check(data)
            return data
        }

        private fun check(data: AmountTypeResult) {
            data.isResultOk()
        }
    }

    /**
     * This consumer and the three below only log the error; no listener method is called.
     */
    private object AmountTypeErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            LogUtil.d("BalancePresenter", e)
        }

    }

    /**
     * Drops responses that are not OK, so the request ends with no callback at all instead of
     * passing an error result on.
     */
    private object SmallwithdrawalsOkFilter : Predicate<SmallwithdrawalsResult> {
        @Throws(Exception::class)
        override fun test(data: SmallwithdrawalsResult): Boolean {
            return data.isResultOk()
        }
    }

    private object SmallwithdrawalsErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            LogUtil.d("BalancePresenter", e)
        }
    }

    private object RequestWithdrawErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            LogUtil.d("BalancePresenter", e)
        }
    }

    private object WeChatWithdrawErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            LogUtil.d("WeiXin", e)
        }
    }

    /**
     * Sends the four values under fixed keys; all are strings, so numeric versions must be
     * formatted by the caller.
     */
    fun getAmountTypes(paymentType: String, productVersionCode: String, productVersionName: String, registerProductVersionCode: String) {
        val hashMap = HashMap<String, String>()
        hashMap["paymentType"] = paymentType
        hashMap["productVersionCode"] = productVersionCode
        hashMap["productVersionName"] = productVersionName
        hashMap["registerProductVersionCode"] = registerProductVersionCode
        val apiService = UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
        // The mapping leaves the value unchanged, so the OK check in the consumer below is what
        // decides the outcome.
        val subscribe = apiService?.getAmountTypes(hashMap)?.compose(RequestConfig.getScheduler())?.map(AmountTypeChecker)
        subscribe?.subscribe(Consumer<AmountTypeResult> { result ->
            LogUtil.d("BalancePresenter", "result:${result}")
            // A null or non-OK result still produces a callback with an empty list, so the
            // listener hears back on every response.
            if (result != null && result.isResultOk()) {
                if (mListener != null) {
                    mListener!!.onAmountTypes(result!!.data)
                }
            } else {
                if (mListener != null) {
                    mListener!!.onAmountTypes(ArrayList())
                }
                LogUtil.e("BalancePresenter", "Get AmountType Error")
            }
        }, AmountTypeErrorConsumer)
    }

    /**
     * The amount is sent as Float.toString, so 10f becomes "10.0" and 0.3f becomes "0.3". The
     * acWithdrawId key is left out entirely when it is null.
     */
    fun requestWithdraw(paymentType: String, account: String, name: String, amount: Float, acWithdrawId: String? = null) {
        val hashMap = HashMap<String, String>()
        hashMap["paymentTypeCode"] = paymentType
        hashMap["paymentAccount"] = account
        hashMap["paymentName"] = name
        hashMap["paymentAmount"] = amount.toString()
        if (acWithdrawId != null)
            hashMap["acWithdrawId"] = acWithdrawId
        val apiService = UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
        val subscribe = apiService?.requestWithdraw(hashMap)?.compose(RequestConfig.getScheduler())
        // The result is forwarded without an OK check, so the listener must inspect it.
        subscribe?.subscribe(Consumer<RequestWithdrawResult> { result ->
            LogUtil.d("BalancePresenter", "result:${result}")
            if (mListener != null) {
                mListener!!.onRequestWithdraw(result!!)
            }
        }, RequestWithdrawErrorConsumer)
    }

    /**
     * paymentAccount is always sent empty and paymentName is not sent. amountType is required,
     * while acWithdrawId and gameCode are added only when non-null.
     */
    fun requestWithdrawWx(paymentType: String, amount: Float, acWithdrawId: String? = null, amountType: String, gameCode: String?) {
        val hashMap = HashMap<String, String>()
        hashMap["paymentTypeCode"] = paymentType
        hashMap["paymentAccount"] = ""
        hashMap["paymentAmount"] = amount.toString()
        hashMap["amountType"] = amountType
        if (acWithdrawId != null)
            hashMap["acWithdrawId"] = acWithdrawId
        if (gameCode != null)
            hashMap["gameCode"] = gameCode
        val apiService = UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
        val subscribe = apiService?.requestWithdrawWx(hashMap)?.compose(RequestConfig.getScheduler())
        // As with requestWithdraw, the result goes to onRequestWithdraw without an OK check.
        subscribe?.subscribe(Consumer<RequestWithdrawResult> { result ->
            LogUtil.d("WeiXin", "微信提现结果：result:${result}")
            if (mListener != null) {
                mListener!!.onRequestWithdraw(result!!)
            }
        }, WeChatWithdrawErrorConsumer)
    }

    /**
     * Takes no parameters; because of SmallwithdrawalsOkFilter, the listener is called only for OK
     * results.
     */
    fun getSmallwithdrawals() {
        val apiService = UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
        val subscribe = apiService?.getSmallwithdrawals()?.compose(RequestConfig.getScheduler())?.filter(SmallwithdrawalsOkFilter)
        subscribe?.subscribe(Consumer<SmallwithdrawalsResult> { result ->
            LogUtil.d("BalancePresenter", "result:${result}")
            if (mListener != null) {
                mListener!!.onSmallwithdrawals(result!!)
            }
        }, SmallwithdrawalsErrorConsumer)
    }
}
