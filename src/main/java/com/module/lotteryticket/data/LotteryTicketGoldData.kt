package com.module.lotteryticket.data

import com.lanvelia.data.BasicResult

/**
 * 领取安慰奖（上报 activityId 47）的应答
 */
class LotteryTicketGoldData : BasicResult()
