package com.lanvelia.internal

import com.lanvelia.data.ReportResult
import com.lanvelia.data.Task
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService

/**
 * Loads the task list and reports finished tasks to the server; answers go to the callback on
 * the main thread, a failed load comes as no tasks, a failed report is only logged.
 */
class TaskHelper(private val callback: Callback) {

    interface Callback {
        fun onTasksLoaded(tasks: List<Task>?)
        fun onReportResult(task: Task, result: ReportResult)
    }

    fun getTasks() {
        UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)?.getTasks()
            ?.compose(RequestConfig.getScheduler())
            ?.subscribe({ callback.onTasksLoaded(if (it.isResultOk) it.data else null) }, {
                LogUtil.e("TaskHelper", it)
                callback.onTasksLoaded(null)
            })
    }

    /** A null task reports nothing. */
    fun reportTask(task: Task?, isDouble: Boolean) {
        task ?: return
        UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)?.reportTask(task.code, isDouble)
            ?.compose(RequestConfig.getScheduler())
            ?.subscribe({ callback.onReportResult(task, it) }, { LogUtil.e("TaskHelper", it) })
    }
}
