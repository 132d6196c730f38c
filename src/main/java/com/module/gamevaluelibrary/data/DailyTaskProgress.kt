/*
 * Keeps each daily task's done flag in SpManager under KEY_STEP plus the task's name, behind one
 * lazily created shared INSTANCE. completeStep sets a flag and tells the single registered
 * listener. complementedData copies the flags onto the server's task list and records the
 * online-time target from it; completeOnlineStep does nothing until that target is known, so
 * complementedData must run first.
 */
package com.module.gamevaluelibrary.data

import com.lanvelia.global.sp.SpManager

/**
 * 每日任务的本地进度：哪些任务已完成、今日在线秒数；新周期由 clearCompleteStep 清空
 */
class DailyTaskProgress private constructor() {

    interface OnStatusListener {
        fun step(taskGameCode: TaskGameCode)
    }

    private var statusListener: OnStatusListener? = null
    private var onlineNeedTime = 0L

    fun setStatusListener(listener: OnStatusListener?) {
        statusListener = listener
    }

    fun completeStep(taskGameCode: TaskGameCode) {
        SpManager.getInstance().putBoolean(KEY_STEP + taskGameCode.name, true)
        statusListener?.step(taskGameCode)
    }

    /** 在线时长达到任务要求时完成一次 */
    fun completeOnlineStep(duration: Long) {
        // E.g. with needTime 600 read from the list, a duration of 650 completes GameTotalTime
        // once; later calls skip it because the flag is already set, and while onlineNeedTime is 0
        // nothing happens.
        if (onlineNeedTime > 0 && duration >= onlineNeedTime && !isComplete(TaskGameCode.GameTotalTime.name)) {
            completeStep(TaskGameCode.GameTotalTime)
        }
    }

    fun clearCompleteStep() {
        // Only keys for the enum's entries are removed.
        TaskGameCode.values().forEach { SpManager.getInstance().remove(KEY_STEP + it.name) }
    }

    /** 用本地进度补全服务端下发的任务列表 */
    fun complementedData(awards: List<DailyTaskResult>?): List<DailyTaskResult> {
        val list = awards ?: emptyList()
        list.forEach {
            it.complete = isComplete(it.gameCode)
            // Only the GameTotalTime entry sets the target that completeOnlineStep checks.
            if (it.gameCode == TaskGameCode.GameTotalTime.name) onlineNeedTime = it.needTime
        }
        return list
    }

    private fun isComplete(gameCode: String?) = SpManager.getInstance().getBoolean(KEY_STEP + gameCode, false)

    companion object {
        private const val KEY_STEP = "daily_task_step_"
        val INSTANCE: DailyTaskProgress by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DailyTaskProgress() }
    }
}
