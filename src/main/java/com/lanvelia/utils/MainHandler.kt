/*
 * Posts work to the main thread's Looper after an optional delay; cancel removes only the exact
 * Runnable instance passed to the second overload.
 */
package com.lanvelia.utils

import android.os.Handler
import android.os.Looper

object MainHandler {

    private val handler: Handler = Handler(Looper.getMainLooper())

    fun scheduleDelayed(delay: Long = 0L, runnable: () -> Unit) {
        handler.postDelayed(runnable, delay)
    }

    fun scheduleDelayed(delay: Long = 0L, runnable: Runnable) {
        handler.postDelayed(runnable, delay)
    }

    fun cancel(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
