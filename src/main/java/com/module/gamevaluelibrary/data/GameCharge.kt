package com.module.gamevaluelibrary.data

/**
 * 充电赚金币：chargeState "0" 未充电，"1" 充电，"2"/"3" 模拟充电；limit 非 0 表示已达当日上限
 */
class GameCharge {
    var goldNumber: Double? = null
    var oneLimit: Double? = null
    var limit: Int? = null
    var remainTimes: Int? = null
    var chargeState: String? = null
    var awards: List<Rate>? = null
    var commonAwards: List<AwardData>? = null

    /** type "real" 或 "mock" 的每秒金币 */
    class Rate {
        var type: String? = null
        var rate: Double? = null
    }
}
