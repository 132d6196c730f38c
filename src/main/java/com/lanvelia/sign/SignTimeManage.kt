/*
 * Keeps one process-wide countdown that reports the remaining milliseconds about once a second to
 * a single listener. Each setDuration call replaces the listener and any running timer, a zero
 * duration just resets the value, and removeListener stops it.
 */
package com.lanvelia.sign

import android.os.CountDownTimer

class SignTimeManage {

    companion object {

        /**
         * Synchronized lazy init gives one shared instance across threads.
         */
        private val lazyInstance  = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {  SignTimeManage()}

        fun getInstance(): SignTimeManage {
            return lazyInstance.value
        }
    }

    private var onCountDownListener : OnCountDownListener? = null
    private var countDownTimer : CountDownTimer? = null
    private var current: Long = 0
    private var callback : OnCountDownListener? = null

    fun setDuration(duration: Long, onCountDownListener: OnCountDownListener? = null) {
        this.onCountDownListener = onCountDownListener
        countDownTimer?.cancel()
        // Zero cancels without notifying the listener and leaves current at 0.
        if (duration == 0L) {
            current = 0L
            return
        }
        // For example, 3000 ms gives ticks of roughly 3000, 2000 and 1000, then 0 from onFinish.
        countDownTimer = object : CountDownTimer(duration, 1_000) {
            override fun onFinish() {
                current = 0L
                callback?.onCountDown(current)
                this@SignTimeManage.onCountDownListener?.onCountDown(current)
            }

            override fun onTick(millisUntilFinished: Long) {
                current = millisUntilFinished
                callback?.onCountDown(current)
                this@SignTimeManage.onCountDownListener?.onCountDown(current)
            }

        }
        countDownTimer?.start()
    }

    fun removeListener() {
        onCountDownListener = null
        countDownTimer?.cancel()
    }
    interface OnCountDownListener {

        fun onCountDown(time: Long)

    }

}
