/*
 * Mutable holder for one box; needEnergy defaults to 0 and award may be null.
 */
package com.module.gamevaluelibrary.data

/**
 * 活跃度宝箱：活跃度达到 needEnergy 可领 award
 */
class BoxAwardsResult {
    var gameCode: String? = null
    var preAwardId: String? = null
    var needEnergy: Int = 0
    var award: AwardData? = null
}
