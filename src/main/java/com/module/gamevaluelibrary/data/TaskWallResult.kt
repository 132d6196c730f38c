/*
 * Mutable holder; totalEnergy defaults to 0 and both lists may be null.
 */
package com.module.gamevaluelibrary.data

/**
 * 每日任务墙：cycleId 变化表示进入新周期，awards 为任务，boxAwards 为三档活跃度宝箱
 */
class TaskWallResult {
    var cycleId: String? = null
    var awards: List<DailyTaskResult>? = null
    var boxAwards: List<BoxAwardsResult>? = null
    var totalEnergy: Int = 0
}
