package com.lanvelia.task

import androidx.fragment.app.FragmentActivity
import com.lanvelia.data.ReportResult
import com.lanvelia.data.Task
import com.lanvelia.internal.TaskHelper

/**
 * Doubles a reward after a reward video: through the app's own server (umk) or through the
 * game-value server (amount, see GameDoubleManager).
 */
object DoubleRewardManager {

    interface DoubleRewardListener {
        fun onDoubleResult(doubleTask: Task, result: ReportResult?)
    }

    /** Without the video's reward nothing is reported and the result is null. */
    fun doubleByUmk(activity: FragmentActivity, adId: String?, listener: DoubleRewardListener) {
        val task = Task().apply { code = "double" }
        RewardVideoHelper().showRewardVideoAd(activity, adId ?: "") { rewarded ->
            if (!rewarded) {
                listener.onDoubleResult(task, null)
            } else {
                TaskHelper(object : TaskHelper.Callback {
                    override fun onTasksLoaded(tasks: List<Task>?) {}

                    override fun onReportResult(task: Task, result: ReportResult) = listener.onDoubleResult(task, result)
                }).reportTask(task, true)
            }
        }
    }

    /** The game-value server is told whether the video was watched and decides the award. */
    fun doubleByAmount(activity: FragmentActivity, adId: String?, listener: DoubleRewardListener) {
        RewardVideoHelper().showRewardVideoAd(activity, adId ?: "") { rewarded ->
            val manager = GameDoubleManager.Companion.getInstance()
            if (manager == null) {
                listener.onDoubleResult(Task(), null)
            } else {
                manager.doDouble(rewarded, listener)
            }
        }
    }
}
