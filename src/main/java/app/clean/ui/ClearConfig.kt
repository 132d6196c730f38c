package app.clean.ui

import android.app.Activity

internal object ClearConfig {
    /** Class name whose tasks are cleaned up with the full-screen video ad's. */
    var targetClassName: String? = null

    fun isCleanTarget(activity: Activity?): Boolean {
        val name = activity?.componentName?.className ?: return false
        return name.contains("TTFullScreenExpressVideoActivity") || targetClassName?.let { name.contains(it) } == true
    }
}
