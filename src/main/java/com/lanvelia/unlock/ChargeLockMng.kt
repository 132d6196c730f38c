/*
 * Tracks whether the device is charging and reports screen-off and unlock events with that state.
 * init builds a ScreenStateMonitor on the application context and attaches one ChargeLockListener.
 * Battery-state, plug and unplug callbacks write the shared charging flag, and onUnlock reads it
 * to send charge_status. The flag stays false until one of those callbacks sets it.
 */
package com.lanvelia.unlock

import android.content.Context
import com.lanvelia.global.util.LogUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

object ChargeLockMng {

    private var charging = false

    fun init(context: Context) {
        ScreenStateMonitor(context.applicationContext).also {
            it.addListener(ChargeLockListener())
        }
    }

    class ChargeLockListener : ScreenStateMonitor.ScreenStateListener {
        override fun onBatteryStateChanged(charging: Boolean) {
            // Qualified with the object name because the parameter shadows the field of the same
            // name.
            ChargeLockMng.charging = charging
            LogUtil.log("应用外", "电量状态改变，是否在充电：$charging")
        }

        override fun onHome() {
            LogUtil.log("应用外", "StepApplication - onHome: ")
        }

        override fun onPlugged() {
            LogUtil.log("应用外", "插入充电")
            charging = true
        }

        override fun onScreenOff() {
            LogUtil.log("应用外", "锁屏")
            StatReporter.getInstance()
                .onEvent("锁屏_展示", "30180")
        }

        override fun onScreenOn() {
            LogUtil.log("应用外", "StepApplication - onScreenOn: ")
        }

        override fun onUnlock() {
            LogUtil.log("应用外", "解锁屏幕 - 充电状态: $charging")
            // Sends charge_status 1 when the last known state is charging, otherwise 0.
            StatReporter.getInstance()
                .onEventWithParams(
                    "解锁_事件",
                    "30181",
                    StatParam("charge_status", if (charging) 1 else 0)
                )
        }

        override fun onUnplugged() {
            LogUtil.log("应用外", "断开电源")
            charging = false
        }
    }

}
