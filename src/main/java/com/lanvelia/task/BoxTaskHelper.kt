/*
 * Tracks a box that can be opened once a stored next-open timestamp has passed, and shows the
 * dialogs around it. startCountDown measures the wait from that timestamp. setLeftTime pushes each
 * remaining time to the registered listeners. Reaching zero makes the passbook openable again and
 * clears the opened flag. openBox shows a float dialog. Its button either forwards to the caller's
 * callback once the wait is over, or swaps in a wait dialog whose text refreshes on every update.
 * All state lives in this singleton.
 */
package com.lanvelia.task

import android.app.Activity
import android.content.DialogInterface
import android.os.CountDownTimer
import com.lanvelia.event.callback.EventCallback
import com.lanvelia.event.callback.EventCallback2
import com.lanvelia.global.sp.SpManager
import com.lanvelia.notification.NotificationSettings
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatReporter
import com.lanvelia.view.BoxFloatDialog
import com.lanvelia.view.WaitDialog

object BoxTaskHelper {
    private var  countDownTimer: CountDownTimer? = null
    private var  leftTime: Long = 0L
    private var  boxOpened = false
    private var  floatDialog: BoxFloatDialog? = null

    private val  listeners = HashSet<OnUpdateListener>()

    fun getLeftTime(): Long {
        return leftTime
    }

    // Milliseconds until the stored next-open timestamp, never negative
    val  nextInterval: Long
        get() {
		// A missing key defaults to now, and a failed read is treated the same way, so both give
		// 0, meaning the box can be opened. Example: a stored value of now+90000 gives 90000, and
		// a past timestamp gives 0.
		val now = System.currentTimeMillis()
		var future: Long
		try {
			future = SpManager.getInstance().getLong("key_open_box_interval", now)
		} catch (e: Exception) {
			future = now
		}
		future = future - now
		return if (future < 0L) 0L else future
	}

    val  isBoxOpened: Boolean
        get() = boxOpened

    fun  markBoxOpened() {
		boxOpened = true
	}

    fun  startCountDown() {
		// Cancelling first means a repeated call leaves only one timer running.
		if (countDownTimer != null) {
			countDownTimer?.cancel()
		}

		val  interval = nextInterval
		// With nothing left to wait, no timer is made, and listeners hear 0 at once.
		if (interval == 0L) {
			setLeftTime(0)
			return
		}

		// Counts down the full wait in one-second ticks.
		countDownTimer = BoxCountDownTimer(interval, 1000)
		countDownTimer?.start()
	}

    @Synchronized
    fun addListener(listener: OnUpdateListener) {
        // Listeners are kept in a set, so registering the same one twice keeps one entry.
        listeners.add(listener)
    }

    @Synchronized
    fun removeListener(listener: OnUpdateListener) {
        listeners.remove(listener)
    }

    fun  setLeftTime(leftTime: Long) {
		this.leftTime = leftTime
		if (leftTime == 0L) {
			NotificationSettings.setPassbookOpenable(true)
			this.boxOpened = false
		}
		for (listener in listeners) {
            listener.onLeftTimeChanged(leftTime)
        }
	}

    fun  openBox(activity: Activity, boxCallback: OnBoxCallback?, onDismiss: DialogInterface.OnDismissListener) {
		// A dialog needs a live activity window, so nothing is shown for a finishing or destroyed
		// activity.
		if (activity.isDestroyed || activity.isFinishing) {
			return
		}

		// Only one float dialog is kept; any earlier one is dismissed before the new one replaces
		// it.
		if (floatDialog != null) {
			floatDialog?.dismiss()
			floatDialog = null
		}
		
		val  boxFloatDialog = BoxFloatDialog(activity)
		floatDialog = boxFloatDialog
		floatDialog?.setBoxProgress(leftTime)
		floatDialog?.setOnButtonClickListener(object : EventCallback2<EventCallback> {
            override fun onEvent(callback: EventCallback) {
                // The choice is made from the stored timestamp at click time, not from leftTime.
                if (nextInterval == 0L) {
                    JsonStatReporter.getInstance().onEvent("task_pearl_click")
                    if (boxCallback != null) {
                        boxCallback.onBoxOpen(callback)
                    }
                    NotificationSettings.setPassbookOpenable(false)
                } else {
                    dismissBoxFloatDialog()
                    StatReporter.getInstance().onEvent("宝箱_不可打开的宝箱_点击打开", "30047")
                    val  dialog = WaitDialog(activity)
                    dialog.setWaitTime(formatTime((nextInterval / 1000).toInt()))
                    val  updater = FloatDialogUpdater(dialog)
                    // The updater lives only while the wait dialog is shown, and dismissing the
                    // dialog unregisters it.
                    addListener(updater)
                    dialog.setOnDismissListener { removeListener(updater) }
                    dialog.show()
                }
            }
        })
		boxFloatDialog.setOnDismissListener(onDismiss)
		boxFloatDialog.show()
	}

    /**
     * Turns seconds into a padded clock string. Examples: 3725 gives "01:02:05", 125 gives
     * "02:05", and 36000 gives "10:00:00".
     */
    fun  formatTime(time: Int): String {
		val  second = time % 60
		val  minute = time / 60 % 60
		val  hour = time / 3600

        val hs = if (hour < 10) {
            "0"
        } else {
            ""
        }

        val ms = if (minute < 10) {
            "0"
        } else {
            ""
        }

        val ss = if (second < 10) {
            "0"
        } else {
            ""
        }

		return if (hour > 0) {
            "$hs$hour:$ms$minute:$ss$second"
        } else {
            "$ms$minute:$ss$second"
        }
	}

    fun  dismissBoxFloatDialog() {
        floatDialog?.dismiss()
    }

    interface OnBoxCallback {
        fun onBoxOpen(callback: EventCallback?)
    }

    interface OnUpdateListener {
        fun onLeftTimeChanged(time: Long)
    }

    class FloatDialogUpdater(dialog: WaitDialog) : OnUpdateListener {
        private val waitDialog: WaitDialog? = dialog
        override fun onLeftTimeChanged(time: Long) {
			// The time passed in is not used; the text is worked out again from the stored
			// timestamp, in whole seconds.
			waitDialog?.setWaitTime(formatTime((nextInterval / 1000).toInt()))
		}
	}
}
