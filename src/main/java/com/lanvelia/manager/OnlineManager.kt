/*
 * Counts online time in milliseconds on a background Timer that ticks once a second. The total is
 * written to preferences at most once a minute and posted in seconds to listeners on the main
 * thread. start reloads the stored total before ticking, stop saves it and cancels both the timer
 * and pending posts, and reset zeroes it and restarts. The tick and reset share the instance lock.
 */
package com.lanvelia.manager

import android.os.Handler
import android.os.Looper
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import java.util.Timer
import java.util.TimerTask

class OnlineManager {
    private val tag = OnlineManager::class.java.simpleName
    private var timer: Timer? = null
    private var onlineTime = 0L
    private val period = 1000L
    private val recordInterval =  60 * 1000L
    /**
     * Holds the total at the last save; a new save happens once onlineTime is at least
     * recordInterval past it.
     */
    private var lastRecordedTime = 0L
    private var onlineListeners: ArrayList<((onlineTime : Long) -> Unit)>? = null
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        val instance: OnlineManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OnlineManager()
        }
    }

    fun stop() {
        saveOnlineTime()
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        timer = null
    }

    fun start() {
        startTimer()
    }

    private fun saveOnlineTime(){
        LogUtil.d(tag, "记录本地：" + onlineTime)
        SpManager.getInstance().putLong("user_online_time", onlineTime)
        lastRecordedTime = onlineTime
    }

    private fun startTimer() {
        // Reloads the stored total and overwrites the in-memory one. lastRecordedTime is kept, so
        // if it lags the stored total by a minute the first tick saves at once.
        onlineTime = SpManager.getInstance().getLong("user_online_time", 0L)
        timer?.cancel()
        handler . removeCallbacksAndMessages ( null )
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@OnlineManager) {
                    onlineTime += period
                    // Example: starting from 0, the 60th tick reaches 60000 ms and saves.
                    if (onlineTime - lastRecordedTime >= recordInterval){
                        saveOnlineTime()
                    }
                }
                handler.post(object : Runnable {
                    override fun run() {
                        onlineListeners?.forEach {
                            // This is read outside the lock; 61000 ms arrives as 61.
                            it(onlineTime/1000)
                        }
                    }
                })
            }
        }, period, period)
    }

    @Synchronized
    fun reset(){
        onlineTime = 0
        SpManager.getInstance().remove("user_online_time")
        lastRecordedTime = 0L
        startTimer()
    }

    fun removeOnlineListener(onlineListener: ((onlineTime : Long) -> Unit)){
        onlineListeners?.let {
            if (it.contains(onlineListener)){
                it.remove(onlineListener)
            }
        }
    }

    fun addOnlineListener(onlineListener: ((onlineTime : Long) -> Unit)){
        if (onlineListeners == null) {
            onlineListeners = ArrayList<((onlineTime : Long) -> Unit)>()
        }
        onlineListeners?.let {
            if (!it.contains(onlineListener)){
                it.add(onlineListener)
            }
        }
    }

}
