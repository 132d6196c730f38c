/*
 * Keeps one optional callback and forwards battery-change broadcasts to it, ignoring any other
 * action. Set the callback before register, since an event that arrives while it is null is
 * dropped; a later set replaces the earlier callback.
 */
package com.module.homelibrary.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Hands every battery change (the sticky one first, on register) to the listener.
 */
class BatteryReceiver : BroadcastReceiver() {

    private var listener: ((Intent) -> Unit)? = null

    fun setOnBatteryChangedListener(listener: (Intent) -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
            listener?.invoke(intent)
        }
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
