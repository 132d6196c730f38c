/*
 * Reads and writes ints and booleans in the app's default SharedPreferences. That file is separate
 * from SpManager's "money_sp", so a key written in one store cannot be read from the other. Writes
 * use apply, so the disk write happens in the background.
 */
package com.lanvelia.global.sp

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.lanvelia.global.GlobalApplication

/**
 * Static access to the default SharedPreferences of the app.
 */
object SpDefaults {
    private val sp: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getApplication())

    @JvmStatic
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    @JvmStatic
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
