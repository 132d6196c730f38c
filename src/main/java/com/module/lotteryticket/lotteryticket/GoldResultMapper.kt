/*
 * Maps each tracking response to itself: checkResult returns the same object in every case, so
 * subscribers see the response unchanged.
 */
package com.module.lotteryticket.lotteryticket

import com.module.lotteryticket.data.LotteryTicketGoldData
import io.reactivex.functions.Function

object GoldResultMapper: Function<LotteryTicketGoldData, LotteryTicketGoldData> {
    override fun apply(response: LotteryTicketGoldData): LotteryTicketGoldData {
        return checkResult(response)
    }

    private fun checkResult(result: LotteryTicketGoldData): LotteryTicketGoldData {
        if (result.isResultOk) {
        }
        return result
    }
}
