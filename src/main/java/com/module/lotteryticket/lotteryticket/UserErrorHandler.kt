package com.module.lotteryticket.lotteryticket

import com.lanvelia.global.util.LogUtil
import io.reactivex.functions.Consumer

/**
 * Used for the top-tip request. It only logs, and the view is not told.
 */
object UserErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtil.log("LotteryTicketPresenter", e)
    }
}
