/*
 * Wraps the "money_sp" SharedPreferences in a single lazily created instance. The typed methods
 * pass calls straight through. put chooses the storage type from the runtime class of the value,
 * and get chooses it from the class of the default. A default that is not Boolean, Int, Long,
 * Float or String is returned without any read. Reading a key with a default of a different type
 * from the stored value throws ClassCastException in SharedPreferences. For example, get("k", 0)
 * fails after put("k", 1.5), because that put stored text.
 */
package com.lanvelia.global.sp

import android.content.Context
import android.content.SharedPreferences
import com.lanvelia.global.GlobalApplication

/**
 * The app's one key-value store, kept in SharedPreferences "money_sp".
 */
class SpManager private constructor() {

    /**
     * The preferences are fetched from the application on every access; Android returns the same
     * instance for the same name.
     */
    private val sp: SharedPreferences
        get() = GlobalApplication.getApplication().getSharedPreferences("money_sp", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    /**
     * The elvis operator turns the platform's nullable result into a non-null String.
     */
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun remove(key: String) = sp.edit().remove(key).apply()

    /** Stores by the value's type: Boolean, Int, Long, Float or (as text) anything else. */
    fun put(key: String, value: Any) {
        // Double is not Float, so 1.5 falls through and is stored as the text "1.5". Short and
        // Char values are stored as text too.
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> sp.edit().putFloat(key, value).apply()
            else -> putString(key, value.toString())
        }
    }

    /** Reads with the type of the default value. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, def: T): T = when (def) {
        is Boolean -> getBoolean(key, def)
        is Int -> getInt(key, def)
        is Long -> getLong(key, def)
        is Float -> sp.getFloat(key, def)
        is String -> getString(key, def)
        else -> def
    } as T

    companion object {
        /**
         * lazy builds the one instance on the first getInstance call, and is synchronized by
         * default.
         */
        private val holder by lazy { SpManager() }

        @JvmStatic
        fun getInstance(): SpManager = holder
    }
}
