/*
 * Acts as the task contract's view for the home step fragment: it stores the presenter on the
 * fragment and turns loaded task lists into screen state. When tasks arrive it hides the loading
 * view and shows the network error layout if there is no connection. It then sorts each task: the
 * upgrade task drives the upgrade icon through the app wall allow state, ScCard tasks go to the
 * fragment's card handler, and all others fill the fragment's task list. A report result triggers
 * a balance update only for the upgrade task.
 */
package com.module.homelibrary

import android.view.View
import android.widget.FrameLayout
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.ReportResult
import com.lanvelia.data.Task
import com.lanvelia.data.TaskDetailResult
import com.lanvelia.event.EventUtils
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.manager.FunctionManager
import com.lanvelia.manager.UpgradeTaskStore
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.task.TaskContract
import com.lanvelia.view.ImagePressView
import com.module.library.utils.EventBusUtil

class TaskView(private val fragment: HomeStepFragment) : TaskContract.View {
    override fun setPresenter(presenter: TaskContract.Presenter?) {
        fragment.taskPresenter = presenter
    }

    override fun onSignDaysGot(days: Int) {
    }

    override fun onTaskDetailGot(taskDetailResult: TaskDetailResult) {
    }

    override fun onTasksLoaded(tasks: List<Task>?) {

        // Returns early when the fragment is detached, has no view, or its layout has no loading
        // view.
        if (fragment.isDetached) return
        val root = fragment.view ?: return
        root.findViewById<FrameLayout>(R.id.loading_view) ?: return

        JsonStatReporter.getInstance().onEvent("renwu_chenggong")
        // The loading view is hidden in both branches; only the network error layout depends on
        // connectivity.
        if (NetworkChecker.isNetworkAvailable(fragment.context)) {
            root.findViewById<FrameLayout>(R.id.loading_view)?.visibility = View.GONE
            root.findViewById<FrameLayout>(R.id.net_work_layout)?.visibility = View.GONE
        } else {
            root.findViewById<FrameLayout>(R.id.loading_view)?.visibility = View.GONE
            root.findViewById<FrameLayout>(R.id.net_work_layout)?.visibility = View.VISIBLE
        }
        fragment.context ?: return



        // The list is cleared before it is refilled, so a null task list leaves it empty.
        fragment.taskList.clear()
        tasks?.let {
            for (task in it) {
                when (task.code) {
                    "upgrade" -> {
                        // Removing earlier observers keeps a single observer per view lifecycle
                        // owner. If one list holds several upgrade tasks, only the last one's
                        // observer remains.
                        FunctionManager.getAllowState(FunctionManager.FunctionType.APP_WALL).removeObservers(fragment.viewLifecycleOwner)
                        // The observer is bound to the view lifecycle. True stores the task, shows
                        // the upgrade icon and posts an event; false clears the stored task and
                        // hides the icon.
                        FunctionManager.getAllowState(FunctionManager.FunctionType.APP_WALL).observe(fragment.viewLifecycleOwner, { aBoolean ->
                            LogUtil.d("FunctionManager", "APP_WALL:$aBoolean")
                            if (aBoolean) {
                                UpgradeTaskStore.getInstance().task = task
                                fragment.requireView().findViewById<ImagePressView>(R.id.upgradeIv).visibility = View.VISIBLE
                                fragment.requireView().findViewById<ImagePressView>(R.id.upgradeIv).setImageResource(R.drawable.icon_bear_upgrade)
                                EventBusUtil.post(EventUtils())
                            } else {
                                UpgradeTaskStore.getInstance().task = null
                                fragment.requireView().findViewById<ImagePressView>(R.id.upgradeIv).visibility = View.GONE
                            }
                        })
                    }
                    "ScCard" -> {
                        fragment.addScCard(task)
                    }
                    else -> {
                        fragment.taskList.add(task)
                    }
                }
            }
        }

        JsonStatReporter.getInstance().onEvent("main_tasklist_show")
    }

    override fun onReportResult(task: Task, result: ReportResult) {
        if (fragment.isDetached) return
        fragment.view?.findViewById<FrameLayout>(R.id.loading_view) ?: return
        // A failed result does nothing. A successful result without data is logged as an error,
        // and with data only the upgrade task refreshes balances.
        if (result.isResultOk) {
            if (fragment.context == null) return
            if (!result.isResultOk || result.data == null) {
                LogUtil.e(fragment.logTag, "report return ERROR $task")
                return
            }
            if ("upgrade" == task.code) {
                BalanceManager.updateBalances()
            }
        }
    }
}
