/*
 * Mutable model of the new-player rewards; every field may be null.
 */
package com.module.gamevaluelibrary.data

/**
 * 新人三日奖励；taked："0" 未领，"1" 已兑换
 */
class GameNewPlayerAward {
    var awards: List<Award>? = null

    class Award {
        var taked: String? = null
        var award: AwardX? = null

        /**
         * Only exactly "1" counts; null, "0" or any other text gives false.
         */
        fun alreadyExchanged(): Boolean = taked == "1"

        /** amount 为金币，frequency 为需活跃的天数 */
        class AwardX {
            var id: String? = null
            var amount: Int? = null
            var frequency: String? = null
            var amountType: Int? = null
        }
    }
}
