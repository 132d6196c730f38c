/*
 * Holds one process-wide MealTask, chosen on the first init call only; later calls are ignored.
 * Stored exchange times select a VideoTask (default 5 videos), otherwise a LifeTask (default
 * 600,000 ms). getCurrentTask returns null before init.
 */
package com.module.mealsignlibrary.task

import android.content.Context
import com.module.mealsignlibrary.interceptor.MealSignPrefs

object TaskProvider {
    private var currentTask: MealTask? = null
    private var initialized: Boolean = false

    fun init(context: Context, onlineTime: Long, times: Int) {
        if (!initialized) {
            currentTask = if (MealSignPrefs.instance.hasExchangeTimes()) {
                VideoTask(if (times > 0) times else 5, context)
            } else {
                LifeTask(if (onlineTime > 0) onlineTime else 10 * 60 * 1000L, context)
            }
            initialized = true
        }
    }

    fun getCurrentTask(): MealTask? {
       return currentTask
    }
}
