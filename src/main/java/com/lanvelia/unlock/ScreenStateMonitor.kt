/*
 * Turns system broadcasts into listener calls. The first addListener registers one receiver for
 * screen, unlock, power, system-dialog and battery actions, and each broadcast goes to every added
 * listener in the order they were added. The battery state is kept between broadcasts, so only a
 * change of charging is reported. unregister drops all listeners and the receiver, and a later
 * addListener registers again.
 */
package com.lanvelia.unlock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Screen, unlock, home and charger events of the system, handed to the listeners from the first
 * addListener until unregister.
 */
class ScreenStateMonitor(private val context: Context) {

    interface ScreenStateListener {
        fun onBatteryStateChanged(charging: Boolean)
        fun onHome()
        fun onPlugged()
        fun onScreenOff()
        fun onScreenOn()
        fun onUnlock()
        fun onUnplugged()
    }

    private val listeners = ArrayList<ScreenStateListener>()
    /**
     * Makes registerReceiver and unregisterReceiver each run once per registration. Unregistering
     * a receiver that is not registered would throw.
     */
    private var registered = false
    /**
     * Null until the first battery broadcast, so that broadcast is always passed on. Because
     * ACTION_BATTERY_CHANGED is sticky, it usually arrives right after registering. The value
     * survives unregister, so after registering again only a change from the last known state is
     * reported.
     */
    private var charging: Boolean? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> listeners.forEach { it.onScreenOn() }
                Intent.ACTION_SCREEN_OFF -> listeners.forEach { it.onScreenOff() }
                Intent.ACTION_USER_PRESENT -> listeners.forEach { it.onUnlock() }
                Intent.ACTION_POWER_CONNECTED -> listeners.forEach { it.onPlugged() }
                Intent.ACTION_POWER_DISCONNECTED -> listeners.forEach { it.onUnplugged() }
                // Only the home-key reason counts; other reasons for closing system dialogs are
                // ignored.
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS ->
                    if (intent.getStringExtra("reason") == "homekey") listeners.forEach { it.onHome() }
                Intent.ACTION_BATTERY_CHANGED -> {
                    val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    val now = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                    // Only a change of the charging state is passed on.
                    if (charging != now) {
                        charging = now
                        listeners.forEach { it.onBatteryStateChanged(now) }
                    }
                }
            }
        }
    }

    fun addListener(listener: ScreenStateListener) {
        // Duplicates are not checked, so a listener added twice gets each event twice.
        listeners.add(listener)
        if (!registered) {
            registered = true
            context.registerReceiver(receiver, IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
                addAction(Intent.ACTION_POWER_CONNECTED)
                addAction(Intent.ACTION_POWER_DISCONNECTED)
                addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                addAction(Intent.ACTION_BATTERY_CHANGED)
            })
        }
    }

    fun unregister() {
        listeners.clear()
        if (registered) {
            registered = false
            context.unregisterReceiver(receiver)
        }
    }
}
