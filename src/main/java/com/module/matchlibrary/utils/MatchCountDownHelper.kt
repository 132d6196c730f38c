/*
 * Runs one countdown of duration milliseconds with one-second ticks, and passes each
 * remaining-time value to every registered listener. The final value passed is 0. Calling start
 * again cancels the running timer and begins again from the full duration. formatTime separately
 * turns a count of seconds into a clock string.
 */
package com.module.matchlibrary.utils

import android.os.CountDownTimer

class MatchCountDownHelper(val duration: Long) {

    /**
     * Because this is a set, adding the same listener twice registers it only once.
     */
    private val listeners: MutableSet<OnUpdateListener> = HashSet()
    private var timer: CountDownTimer? = null

    @Synchronized
    fun removeListener(listener: OnUpdateListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun addListener(listener: OnUpdateListener) {
        listeners.add(listener)
    }

    private fun notifyListeners(millisUntilFinished: Long) {
        for (listener in listeners) {
            listener.onUpdate(millisUntilFinished)
        }
    }

    fun start() {
        if (timer != null) {
            timer?.cancel()
        }
        // A zero duration skips the timer entirely and reports 0 immediately, as if the countdown
        // had already finished.
        if (duration == 0L) {
            notifyListeners(0)
            return
        }
        timer = object : CountDownTimer(duration, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                notifyListeners(millisUntilFinished)
            }

            override fun onFinish() {
                notifyListeners(0)
            }
        }
        timer?.start()
    }

    /**
     * Hours appear only when they are nonzero. For example, 3725 gives 01:02:05 and 125 gives
     * 02:05. Minutes wrap at 60, but hours do not wrap.
     */
    fun formatTime(second: Int): String {
        val s = second % 60
        val m = (second / 60) % 60
        val h = second / 3600
        val h_pre = if (h < 10) "0" else ""
        val m_pre = if (m < 10) "0" else ""
        val s_pre = if (s < 10) "0" else ""
        return if (h > 0) {
            h_pre + h + ":" + m_pre + m + ":" + s_pre + s
        } else {
            m_pre + m + ":" + s_pre + s
        }
    }

    interface OnUpdateListener {
        fun onUpdate(millisUntilFinished: Long)
    }

}
