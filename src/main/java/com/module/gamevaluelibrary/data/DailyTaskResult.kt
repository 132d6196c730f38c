package com.module.gamevaluelibrary.data

/**
 * 一项每日任务，完成得 energy 点活跃度；needTime 为在线时长任务要求的秒数，
 * complete 由 DailyTaskProgress 按本地进度填写
 */
class DailyTaskResult {
    var gameCode: String? = null
    var description: String? = null
    var energy: Int = 0
    var needTime: Long = 0
    var complete: Boolean = false
    /** The server paid its energy today. */
    var claimed: Boolean = false
}
