package com.lanvelia.task

import android.os.CountDownTimer

/** Counts the chest's wait down into BoxTaskHelper, ending at 0. */
class BoxCountDownTimer(millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {
    override fun onTick(millisUntilFinished: Long) = BoxTaskHelper.setLeftTime(millisUntilFinished)

    override fun onFinish() = BoxTaskHelper.setLeftTime(0)
}
