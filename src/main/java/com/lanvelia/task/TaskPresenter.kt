/*
 * Presenter that forwards task requests to a TaskHelper and relays its loaded tasks and report
 * results back to the view, skipping every view call when the view is null.
 */
package com.lanvelia.task

import com.lanvelia.data.ReportResult
import com.lanvelia.data.Task
import com.lanvelia.internal.TaskHelper

/**
 * P 层
 */
class TaskPresenter(private val view : TaskContract.View?) : TaskContract.Presenter {
    companion object {}

    /**
     * Runs before helper is initialised, so a presenter call made inside setPresenter reaches a
     * null helper and does nothing.
     */
    init {
        view?.setPresenter(this)
    }

    // 对接口的实现
    private var helper : TaskHelper? = TaskHelper(object : TaskHelper.Callback {
        override fun onTasksLoaded(tasks: List<Task>?) {
            view?.onTasksLoaded(tasks)
        }

        override fun onReportResult(task: Task, result: ReportResult) {
            view?.onReportResult(task, result)
        }
    })

    override fun getTasks() {
        helper?.getTasks()
    }

    override fun reportTask(task: Task?, isDouble: Boolean) {
        helper?.reportTask(task, isDouble)
    }
}
