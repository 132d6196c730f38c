package com.lanvelia.global.util.http

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RequestConfig {

    /** Requests run on the io threads and answer on the main thread. */
    @JvmStatic
    fun <T> getScheduler(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
