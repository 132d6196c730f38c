/*
 * Reads and writes single values in the "base_prefs" SharedPreferences, choosing the typed getter
 * or putter from the runtime type of the value given.
 */
package com.base.utils

import android.content.Context

/**
 * Values are read back in the type of the default given.
 */
object SharedPrefsUtil {
    private fun prefs(context: Context?) = context?.getSharedPreferences("base_prefs", Context.MODE_PRIVATE)

    /**
     * A null context returns the default as it is; for example, get(null, "k", 5) gives 5. A key
     * stored with another type makes the typed getter throw ClassCastException.
     */
    fun get(context: Context?, key: String?, default: Any): Any? {
        val sp = prefs(context) ?: return default
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString())
        }
    }

    /**
     * Types other than Int, Long, Boolean and Float are stored as their toString text. A null
     * context makes this a no-op.
     */
    fun put(context: Context?, key: String?, value: Any) {
        val editor = prefs(context)?.edit() ?: return
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply commits asynchronously, so a write can be lost if the process dies right after.
        editor.apply()
    }
}
