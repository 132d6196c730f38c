/*
 * An Rx error handler for the record-page request: it logs the error, then tells the listener the
 * request failed.
 */
package com.module.matchlibrary.data

import com.lanvelia.global.util.LogUtil
import io.reactivex.functions.Consumer

class MatchRecordErrorConsumer(val listener : MatchFetcher.OnRecordListListener) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        LogUtil.e(MatchFetcher.TAG, t)
        listener.onFail()
    }
}
