/*
 * Tracks a foreground-time goal of onlineTime milliseconds against the stored
 * "foreground_live_time" counter, which is read only after the ad manager is asked to report
 * active time. getRemainingTime gives the milliseconds still needed, computeRemainingMinutes
 * rounds that up to whole minutes, and checkSchedule returns that count, so 0 means the goal is
 * met. The title picks its prefix from that check. execute either claims the reward and shows the
 * completion dialog over the top activity, or toasts how many minutes remain.
 */
package com.module.mealsignlibrary.task

import android.content.Context
import com.lanvelia.ad.AdManager2
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ToastUtil
import com.module.mealsignlibrary.MealSignManager
import com.module.mealsignlibrary.R
import com.module.mealsignlibrary.interceptor.MealSignPrefs

/**
 * onlineTime is a duration in milliseconds; the title shows it as whole minutes, e.g. 600,000
 * becomes 10.
 */
class LifeTask(val onlineTime: Long, private val context: Context) : MealTask {
    override fun checkSchedule(): Int {
        return computeRemainingMinutes()
    }

    override fun getTaskTitle(): CharSequence {
        // Each call re-reads the stored live time through checkSchedule, and the minute figure
        // truncates, so 90,000 ms shows as 1.
        return if (checkSchedule() == 0) {
            "已完成任务：" + context.getString(
                R.string.meal_sign_task_life,
                onlineTime / 60 / 1000
            )
        } else {
            "今日任务：" + context.getString(R.string.meal_sign_task_life, onlineTime / 60 / 1000)
        }
    }

    // Remaining foreground time in minutes, rounded up
    fun computeRemainingMinutes(): Int {
        val showTime = getRemainingTime()
        if (showTime > 0) {
            // 90,000 ms left rounds up to 2 minutes, and any positive remainder shows at least 1.
            return ((showTime + 60 * 1000 - 1) / (60 * 1000)).toInt()
        }
        return 0
    }

    override fun execute() {
        if (isCompleted()) {
            val activity = AdManager2.getAdManager().getTopActivity()
            // Without a usable top activity nothing happens: the reward flag stays unset and no
            // dialog opens.
            if (activity != null &&  !activity.isFinishing && !activity.isDestroyed) {
                // The reward flag is set before the dialogs are swapped, so it is recorded even if
                // showing the dialog fails.
                MealSignPrefs.instance.setTaskRewardObtained(true)
                MealSignManager.closeAllDialog()
                MealSignManager.showMealSignOverDialog(activity,this)
            }
        } else {
            ToastUtil.show(context, "再玩" + computeRemainingMinutes() + "分钟即可领取")
        }
    }

    // Milliseconds still to be spent in the foreground
    fun getRemainingTime(): Long {
        // This report runs on every read, so each title, toast and schedule check triggers it.
        AdManager2.getAdManager().reportActiveTime()
        val liveTime = SpManager.getInstance()
            .getLong("foreground_live_time", 0L)
        LogUtil.log("LifeTask","getRemainingTime: liveTime:$liveTime  onlineTime:$onlineTime")
        // Clamps at zero once the live time reaches the goal, e.g. 700,000 live against 600,000
        // gives 0, never a negative value.
        return if (liveTime < onlineTime) {
            onlineTime - liveTime
        } else {
            0
        }
    }
}
