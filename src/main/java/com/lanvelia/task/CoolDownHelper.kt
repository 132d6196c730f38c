/*
 * Drives a mini-game's cool-down cover from a lock length. setup turns the seconds into an
 * absolute end time, onResume starts a one-second CountDownTimer from whatever time is left, and
 * show toggles the cover and reports each toggle to the listener. Both click views play the unlock
 * video. A rewarded video clears the end time and hides the cover, and the listener gets every
 * result together with the data stored by setup.
 */
package com.lanvelia.task

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.global.util.DateUtil

/**
 * The cool-down cover of a mini-game: while the game is locked it counts down, and a reward
 * video (offered until the day is full) unlocks it at once.
 */
class CoolDownHelper(
    private val activity: Activity?,
    private val coolDownView: View,
    private val tvCountDown: TextView,
    private val adClick: View,
    private val guideView: View,
    private val guideClick: View,
    private val guideIcon: View,
    private val type: TaskType,
    private val listener: CoolDownListener
) {
    /**
     * Wall-clock end of the lock in ms. 0 means no lock, and onResume then has nothing to count.
     */
    private var endTime = 0L
    private var data: Any? = null
    private var timer: CountDownTimer? = null

    init {
        adClick.setOnClickListener { playAd() }
        guideClick.setOnClickListener { playAd() }
        show(false)
    }

    /** [countDown] seconds of lock; [full] (no plays left today) offers no video. */
    fun setup(countDown: Long?, lock: Boolean?, full: Boolean?, data: Any?) {
        this.data = data
        val seconds = countDown ?: 0L
        if (lock != true || seconds <= 0) {
            endTime = 0
            show(false)
            return
        }
        // Stored as an end time so that a pause does not stretch the lock. For example, setup(90,
        // true, false, d) at 1,000,000 ms gives 1,090,000, and onResume at 1,030,000 counts down
        // the 60,000 ms left.
        endTime = System.currentTimeMillis() + seconds * 1000L
        val offerAd = full != true
        adClick.visibility = if (offerAd) View.VISIBLE else View.GONE
        guideView.visibility = adClick.visibility
        guideIcon.visibility = adClick.visibility
        show(true)
        onResume()
    }

    /** Restarts the countdown from the time left, e.g. when the game is shown again. */
    fun onResume() {
        // The old timer is cancelled first so that repeated calls never leave two timers writing
        // the text.
        timer?.cancel()
        val left = endTime - System.currentTimeMillis()
        if (endTime == 0L) return
        if (left <= 0) {
            endTime = 0
            show(false)
            return
        }
        timer = object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvCountDown.text = DateUtil.formatCountDown(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                endTime = 0
                show(false)
            }
        }.start()
    }

    private fun show(visible: Boolean) {
        coolDownView.visibility = if (visible) View.VISIBLE else View.GONE
        // Hiding also stops the timer and the guide, so a cleared lock stops ticking.
        if (!visible) {
            timer?.cancel()
            guideView.visibility = View.GONE
        }
        listener.onVisible(visible)
    }

    private fun playAd() {
        val act = activity ?: return
        val position = if (type == TaskType.IDIOM) ShellPosition.CHENGYU else ShellPosition.GUAGUAKA
        RewardVideoHelper().showRewardVideoAd(act, AdIdManager.getAdId(position, AdKey.LENGQUE)) { rewarded ->
            if (rewarded) {
                endTime = 0
                show(false)
            }
            listener.onAdResult(data, rewarded)
        }
    }
}
