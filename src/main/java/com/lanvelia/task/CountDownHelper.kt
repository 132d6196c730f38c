/*
 * Runs a single countdown with one-second ticks. Each remaining time goes to one listener, and 0
 * is sent at the finish. setDuration replaces both the listener and any running timer. cancel
 * drops the listener before stopping the timer, so no later tick reaches it.
 */
package com.lanvelia.task

import android.os.CountDownTimer

class CountDownHelper {
	private var  countDownTimer: CountDownTimer? = null
    private var  current: Long = 0
    private var  listener: OnCountDownListener? = null

    fun setDuration(duration: Long, countDownListener: OnCountDownListener?) {
		listener = countDownListener
		if (countDownTimer != null) {
			countDownTimer?.cancel()
		}
		
		// A zero duration starts no timer and sends the listener nothing.
		if (duration == 0L) {
			current = 0
			return
		}
		
		countDownTimer = object : CountDownTimer(duration, 1000) {
            override fun onFinish() {
                current = 0
                val countDownListener = listener
                countDownListener?.onTick2(current)
            }

            override fun onTick(millisUntilFinished: Long) {
                current = millisUntilFinished
                val countDownListener = listener
                countDownListener?.onTick2(current)
            }
        }
		countDownTimer?.start()
	}

    fun cancel() {
        listener = null

        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

    interface OnCountDownListener {
        fun onTick2(millisUntilFinished: Long)
    }

}
