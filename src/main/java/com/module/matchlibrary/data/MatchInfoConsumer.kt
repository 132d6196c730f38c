/*
 * Success handler for the info query: it logs each received result under the fetcher's tag, then
 * forwards it to onSuccess.
 */
package com.module.matchlibrary.data

import com.lanvelia.global.util.LogUtil
import io.reactivex.functions.Consumer

class MatchInfoConsumer<in T>(val listener : MatchFetcher.OnMatchInfoListener) : Consumer<MatchInfoResult> {

    override fun accept(result: MatchInfoResult) {
        LogUtil.d(MatchFetcher.TAG, "result:" + result)
        listener.onSuccess(result)
    }
}
