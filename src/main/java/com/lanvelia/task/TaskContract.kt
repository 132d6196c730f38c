/*
 * Pairs a task screen with its presenter. The view asks for tasks or a report, doubled or not, and
 * receives tasks, details, sign-in days and report results.
 */
package com.lanvelia.task

import com.lanvelia.data.ReportResult
import com.lanvelia.data.Task
import com.lanvelia.data.TaskDetailResult

interface TaskContract {
    interface View {
        fun setPresenter(presenter: Presenter?)
        fun onSignDaysGot(days: Int)
        fun onTaskDetailGot(taskDetailResult: TaskDetailResult)
        fun onTasksLoaded(tasks: List<Task>?)
        fun onReportResult(task: Task, result: ReportResult)
    }

    interface Presenter {
        fun getTasks()
        fun reportTask(task: Task?, isDouble: Boolean)
    }
}
