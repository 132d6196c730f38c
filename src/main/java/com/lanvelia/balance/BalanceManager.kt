/*
 * Keeps the app-wide balance in a LiveData and refreshes it from the balances API. updateBalances
 * sends the request. On success, the consumer caches the raw balance list as JSON in shared
 * preferences and publishes a MyBalance to the LiveData returned for that call. When notifyAll is
 * true, it also publishes the MyBalance to myBalance. currentMoney and currentGold read myBalance
 * first and fall back to the cached JSON, so they have a value before any request completes.
 */
package com.lanvelia.balance

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanvelia.data.Balance
import com.lanvelia.data.BalancesResult
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object BalanceManager{
    val myBalance = MutableLiveData<MyBalance>()

    /**
     * The cache fallback returns 0 when the stored string is empty, because Gson then yields null,
     * or when no EQUAL_CURRENCY entry exists.
     */
    fun currentMoney(): Float = when {
            myBalance.value != null -> myBalance.value!!.equalCurrency.toFloat()
            else -> Gson().fromJson<List<Balance>>(
                SpManager.getInstance().getString("key_balance_string", ""), object : TypeToken<List<Balance>>() {}.type)?.firstOrNull {
                it.assetType == "EQUAL_CURRENCY"
            }?.balance?.toFloat() ?: 0f
        }

    fun currentGold(): Int = when {
            // myBalance.gold is 0 when the fetched list had no GOLD entry. The cache path matches
            // assetType exactly, while MyBalance upper-cases it first.
            myBalance.value != null -> myBalance.value!!.gold
            else -> Gson().fromJson<List<Balance>>(
                SpManager.getInstance().getString("key_balance_string", ""), object : TypeToken<List<Balance>>() {}.type)?.firstOrNull {
                it.assetType == "GOLD"
            }?.balance?.toInt() ?: 0
        }

    @SuppressLint("CheckResult")
    fun updateBalances(notifyAll: Boolean = true): LiveData<MyBalance> {
        // Each call returns a new LiveData that gets only this request's result. If
        // UmkRetrofitUtils.getInstance() is null, no request is made and it never gets a value.
        return MutableLiveData<MyBalance>().apply {
            UmkRetrofitUtils.getInstance()
                ?.create(ApiService::class.java)
                ?.balances
                ?.compose(RequestConfig.getScheduler<BalancesResult>())
                ?.map(BalancesResultValidator)
                ?.subscribe(
                    BalancesResultConsumer(this, notifyAll),
                    BalanceErrorConsumer
                )
        }
    }

    private object BalancesResultValidator : Function<BalancesResult, BalancesResult> {
        override fun apply(result: BalancesResult): BalancesResult {
            // The result of isResultOk is not acted on here, so every result passes through
            // unchanged.
            result.isResultOk // no check 获取数据校验
            return result
        }
    }

    private class BalancesResultConsumer constructor(
        val data: MutableLiveData<MyBalance>,
        val updateMyBalance: Boolean
    ) : Consumer<BalancesResult> {
        @Throws(Exception::class)
        override fun accept(result: BalancesResult?) {
            LogUtil.d("BalancePresenter", "result:$result")
            if (result != null && result.isResultOk) {
                // A null or empty list is not cached, so the older cached balances stay for the
                // fallbacks. A MyBalance is still published below, with gold 0 and an empty
                // equalCurrency.
                result.data?.takeIf { it.isNotEmpty() }
                    ?.let {
                        SpManager.getInstance().putString("key_balance_string", Gson().toJson(result.data))
                    }
                MyBalance(result.data).let {
                    data.value = it
                    // With notifyAll false, only the caller's LiveData gets the result and the
                    // shared myBalance keeps its old value.
                    if (updateMyBalance)
                        myBalance.value = it
                }
            } else {
                LogUtil.e("BalancePresenter", "Get Balances Error")
            }
        }
    }

    private object BalanceErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            LogUtil.d("BalancePresenter", throwable)
        }
    }
}
