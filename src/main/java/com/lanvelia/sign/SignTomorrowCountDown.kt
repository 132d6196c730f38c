/*
 * Runs a countdown that reports the remaining milliseconds to one listener about once per second
 * and reports 0 when it ends. Each setDuration call swaps in the new listener and cancels this
 * object's previous timer before starting another, so one object never has two timers ticking.
 * Callers normally reach it through the shared lazily created instance.
 */
package com.lanvelia.sign

import android.os.CountDownTimer

class SignTomorrowCountDown {

    private var countDownTimer: CountDownTimer? = null

    /**
     * Last remaining time reported, in milliseconds; it is set to 0 on a zero duration and when
     * the timer finishes.
     */
    private var current: Long = 0
    private var onCountDownListener: OnCountDownListener? = null

    interface OnCountDownListener {
        fun onRemainingTime(remainingTime: Long)
    }

    /**
     * 设置倒计时
     * @param duration 倒计时时长
     */
    fun setDuration(duration: Long, onCountDownListener: OnCountDownListener?) {
        this.onCountDownListener = onCountDownListener
        countDownTimer?.cancel()
        // A zero duration only cancels the old timer and clears current, so the listener gets no
        // callback at all.
        if (duration == 0L) {
            current = 0
            return
        }
        countDownTimer = object : CountDownTimer(duration, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                current = millisUntilFinished
                this@SignTomorrowCountDown.onCountDownListener?.onRemainingTime(current)
            }

            override fun onFinish() {
                current = 0
                this@SignTomorrowCountDown.onCountDownListener?.onRemainingTime(current)
            }
        }
        countDownTimer?.start()
    }


    companion object {
        val instance: SignTomorrowCountDown by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SignTomorrowCountDown() }
    }
}
