/*
 * Logs each Throwable it receives at error level under the MatchPresenter tag, through one shared
 * instance.
 */
package com.module.matchlibrary.match

import com.lanvelia.global.util.LogUtil
import io.reactivex.functions.Consumer

internal class DetailErrorConsumer<T>: Consumer<Throwable>{

    companion object {
        val instance = DetailErrorConsumer<Any>()
    }

    override fun accept(t: Throwable) {
        t.apply {
            LogUtil.e("MatchPresenter", this)
        }
    }
}
