/*
 * Persists per-task completion flags in SpManager under the key "<code>_task"; a task never stored
 * reads as not done.
 */
package com.lanvelia.task

import com.lanvelia.data.Task
import com.lanvelia.global.sp.SpManager

object TaskStore{
    // 任务是否完成
    fun isTaskDone(task : Task) : Boolean {
        return SpManager.getInstance().getBoolean("${task.code}_task", false)
    }

    // 完成任务
    fun setTaskDone(taskCode : String, done : Boolean) {
        SpManager.getInstance().putBoolean("${taskCode}_task", done)
    }
}
