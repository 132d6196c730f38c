/*
 * Debug logging under one tag that stays silent until enabled is set to true.
 */
package app.clean.ui

import android.util.Log

internal object Logger {
    var enabled = false

    fun log(msg: String) {
        if (enabled) Log.d("clean", msg)
    }
}
