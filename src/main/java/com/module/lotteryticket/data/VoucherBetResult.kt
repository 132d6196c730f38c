package com.module.lotteryticket.data

import com.lanvelia.data.BasicResult

/**
 * 领券的应答
 */
class VoucherBetResult : BasicResult()
