/*
 * Counts watched fixed ads toward a target of times, persisting progress through SpManager under
 * "meal_sign_video_task_schedule". checkSchedule turns the stored count into how many remain,
 * never below zero, and the title builds on it. execute either claims the reward and shows the
 * completion dialog, or plays an ad whose successful result increments the stored count and may
 * report a stat event. Progress therefore survives across instances, since only the stored counter
 * holds it.
 */
package com.module.mealsignlibrary.task

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.lanvelia.ad.AdManager2
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.module.mealsignlibrary.MealSignManager
import com.module.mealsignlibrary.R
import com.module.mealsignlibrary.interceptor.MealSignPrefs

class VideoTask(private val times: Int, private val context: Context) : MealTask {

    override fun checkSchedule(): Int {
        // Remaining is target minus stored count, e.g. times 5 and stored 2 gives 3; stored 7
        // gives -2, clamped to 0.
        return (times - SpManager.getInstance().getInt("meal_sign_video_task_schedule", 0))
            .takeIf { it > 0 } ?: 0
    }

    override fun getTaskTitle(): CharSequence {
        val last = checkSchedule()
        if (last == 0) {
            return "已完成任务：${context.getString(R.string.meal_sign_task_video, times)}"
        } else {
            val content = context.getString(R.string.meal_sign_task_video, times)
            // last equal to times means no video has counted yet, so the plain title is used;
            // otherwise a suffix with the remaining count is appended.
            return if (last == times) {
                "今日任务：$content"
            } else {
                val ss = SpannableString("今日任务：$content（仅差 $last 个）")
                // lastIndexOf finds the number in the suffix rather than an earlier match in
                // content, e.g. times 12 and last 2 colors the final "2", not the one inside "12".
                val index = ss.lastIndexOf(last.toString())
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#191CE3")),
                    index,
                    index + last.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss
            }
        }
    }

    override fun execute() {
        val activity = AdManager2.getAdManager().getTopActivity()
        LogUtil.log("VideoTask","execute: act:${activity.isFinishing}-${activity.isDestroyed}  isCompleted:${isCompleted()}")
        // A finishing or destroyed top activity turns execute into a no-op for both branches.
        if(activity.isFinishing || activity.isDestroyed) return
        if (isCompleted()) {
            MealSignPrefs.instance.setTaskRewardObtained(true)
            MealSignManager.closeAllDialog()
            MealSignManager.showMealSignOverDialog(activity,this)
        } else {
            MealSignManager.showFixedMealSignAd(activity) {result:Boolean ->
                if (result){
                    // Read, add one, write back; the count advances only when the ad callback
                    // reports true.
                    val number =  SpManager.getInstance().getInt("meal_sign_video_task_schedule", 0) + 1
                    SpManager.getInstance().putInt("meal_sign_video_task_schedule",number)
                    //1-4个视频打点
                    val index = checkSchedule()
                    if (index in 1..4){
                        StatReporter.getInstance().onEventWithParams(
                            "每日餐补_" + index + "个视频_展示",
                            "",
                            StatParam("source", "首页")
                        )
                    }
                }
            }
        }
    }
}
