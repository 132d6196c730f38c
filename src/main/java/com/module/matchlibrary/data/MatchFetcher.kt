/*
 * Sends the two match queries through a MatchApi built from the shared Retrofit helper and reports
 * each outcome to a listener supplied by the caller. Each request is composed with the shared
 * scheduler setup before it is subscribed. A success consumer and an error consumer, both built
 * from the same listener, receive the outcome.
 */
package com.module.matchlibrary.data

import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.module.matchlibrary.http.MatchApi

class MatchFetcher {
    companion object {
        const val TAG = "MatchFetcher"
    }

    interface OnMatchInfoListener {
        fun onSuccess(result : MatchInfoResult)

        fun onFail()
    }

    interface OnRecordListListener {
        fun onSuccess(result : MatchRecordResult)

        fun onFail()
    }

    fun queryInfo(type : Int, onMatchInfoListener : MatchFetcher.OnMatchInfoListener) {
        // If the helper instance or the created api is null, no request is sent and neither
        // listener callback ever fires.
        UmkRetrofitUtils.getInstance()?.let {
            val api : MatchApi? = it.create(MatchApi::class.java)
            api?.getSummary(type)
                    ?.compose(RequestConfig.getScheduler<MatchInfoResult>())
                    ?.subscribe(MatchInfoConsumer<MatchInfoResult>(onMatchInfoListener), MatchInfoErrorConsumer(onMatchInfoListener))
        }
    }

    fun queryRecordList(type : Int, pageNum : Int, pageSize : Int, onRecordListener : MatchFetcher.OnRecordListListener) {
        UmkRetrofitUtils.getInstance()?.let {
            val api : MatchApi? = it.create(MatchApi::class.java)
            // Paging is passed straight to the api with no checks, so any range rules are left to
            // the server.
            api?.getRecordList(type, pageNum, pageSize)
                    ?.compose(RequestConfig.getScheduler<MatchRecordResult>())
                    ?.subscribe(MatchRecordConsumer<MatchRecordResult>(onRecordListener), MatchRecordErrorConsumer(onRecordListener))
        }
    }
}
