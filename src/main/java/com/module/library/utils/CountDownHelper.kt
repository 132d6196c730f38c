/*
 * Runs a countdown of duration milliseconds on an Android CountDownTimer that ticks once per
 * second, and pushes the remaining time to every registered listener, sending 0 when it finishes.
 * Listeners are added and removed under the object's lock, and notification walks a copy of them.
 * formatTime is a separate helper that turns seconds into mm:ss or hh:mm:ss text.
 */
package com.module.library.utils

import android.os.CountDownTimer

/**
 * 倒计时帮助类
 */
class CountDownHelper(val duration: Long) {
    private var timer: CountDownTimer? = null
    private val listeners = HashSet<OnUpdateListener>()

    @Synchronized
    fun removeListener(listener: OnUpdateListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun addListener(listener: OnUpdateListener) {
        listeners.add(listener)
    }

    private fun notify(time: Long) {
        // The set is copied under the lock, so a listener can add or remove listeners during its
        // callback without a concurrent modification error. HashSet gives no fixed order of calls.
        val it: MutableIterator<OnUpdateListener> = synchronized(this) { listeners.toMutableList() }.iterator()
        while (it.hasNext())
            it.next().onTick3(time)
    }

    fun start() {
        // Any earlier run is cancelled first, so calling start again restarts the countdown
        // instead of running two timers.
        timer?.cancel()
        //时长为0直接回调完成
        if (duration == 0L){
            notify(0)
            return
        }
        timer = object : CountDownTimer(duration, 1000L) {
            override fun onFinish() {
                notify(0L)
            }

            override fun onTick(millisUntilFinished: Long) {
                notify(millisUntilFinished)
            }
        }
        timer?.start()
    }

    /**
     * Example: 3725 gives h=1, m=2, s=5, so the result is 01:02:05. 125 gives 02:05, because the
     * hour part is dropped when it is zero.
     */
    fun formatTime(second: Int): String {
        val s = second % 60
        val minute = second / 60
        val m = minute % 60
        val h = second / 3600
        val strMinute = (if (m < 10) "0" else "").toString() + m
        val strSecond = (if (s < 10) "0" else "").toString() + s
        val strHour = (if (h < 10) "0" else "").toString() + h
        return if (h > 0) {
            "$strHour:$strMinute:$strSecond"
        } else "$strMinute:$strSecond"
    }

    interface OnUpdateListener {
        fun onTick3(millisUntilFinished: Long)
    }

}
