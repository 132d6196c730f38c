/*
 * Logging wrappers that send every message to android.util.Log under one tag. Several names are
 * aliases for the same level.
 */
package com.base.utils

import android.util.Log

object LogUtil {
    private const val TAG = "AdSdk"

    fun d(msg: String?) {
        // A null message is logged as the text "null".
        Log.d(TAG, msg.toString())
    }

    fun debug(msg: String?) = d(msg)

    fun log(msg: String?) = d(msg)

    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    fun logInfo(msg: String?) = i(msg)

    fun w(msg: String?) {
        Log.w(TAG, msg.toString())
    }

    /** Takes a message or a Throwable. */
    fun e(msg: Any?) {
        // A Throwable is logged with its message and stack trace, and anything else through
        // toString.
        if (msg is Throwable) Log.e(TAG, msg.message, msg) else Log.e(TAG, msg.toString())
    }

    fun error(msg: Any?) = e(msg)

    fun logError(msg: String?) = e(msg)
}
