package com.module.lotteryticket.lotteryticket

import com.lanvelia.global.util.LogUtil
import io.reactivex.functions.Consumer

/**
 * Only logs under the presenter tag. A failed voucher-list request gets no view callback.
 */
object VoucherListErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtil.log("LotteryTicketPresenter", e)
    }
}
