/*
 * Success handler for the record-list query: it logs each received page result under the fetcher's
 * tag, then forwards it to onSuccess.
 */
package com.module.matchlibrary.data

import com.lanvelia.global.util.LogUtil
import io.reactivex.functions.Consumer

class MatchRecordConsumer<in T>(val listener : MatchFetcher.OnRecordListListener) : Consumer<MatchRecordResult> {

    override fun accept(result: MatchRecordResult) {
        LogUtil.d(MatchFetcher.TAG, "result:" + result)
        listener.onSuccess(result)
    }
}
