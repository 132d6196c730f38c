/*
 * Reads a Boolean from the "clean_prefs" store, giving null when the context is null and the
 * default when the key is absent.
 */
package app.clean.ui

import android.content.Context

object PreferenceHelper {
    fun getValue(context: Context?, key: String, default: Boolean): Boolean? =
        context?.getSharedPreferences("clean_prefs", Context.MODE_PRIVATE)?.getBoolean(key, default)
}
