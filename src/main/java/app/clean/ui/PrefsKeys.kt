package app.clean.ui

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object PrefsKeys {
    /** The application context, set by SideHelper.init. */
    var context: Context? = null
}
