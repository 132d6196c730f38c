/*
 * A nested response for the previous round: data holds getBeforeInfoResp, which holds the flags.
 * Both levels are nullable, and each flag starts at 0.
 */
package com.module.lotteryticket.data

import com.lanvelia.data.BasicResult

/**
 * 上一期结果：joinFlag 1 已参加，prizeFlag 1 中奖，getFlag 1 已领安慰奖 prize
 */
class VouchBeforeInfoResult : BasicResult() {
    var data: Data? = null

    class Data {
        var getBeforeInfoResp: VouchBeforeInfo? = null
    }

    class VouchBeforeInfo {
        var awardId: String? = null
        var joinFlag: Int = 0
        var prizeFlag: Int = 0
        var getFlag: Int = 0
        var prize: String? = null
    }
}
