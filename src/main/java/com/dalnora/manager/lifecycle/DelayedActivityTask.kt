/*
 * Runnable that, when run, adds a close overlay to the decor view of an activity it holds only
 * weakly; the overlay's callback finishes that activity.
 */
package com.dalnora.manager.lifecycle

import android.app.Activity
import android.view.ViewGroup
import com.dalnora.ui.rewarded.AdCloseFloatView
import java.lang.ref.WeakReference

/** Lays the close overlay over a rewarded-video activity. */
class DelayedActivityTask(activity: Activity) : Runnable {
    private val activityRef = WeakReference(activity)

    override fun run() {
        // The weak reference keeps a pending task from holding the activity; if it is gone or
        // finishing, nothing is added.
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }
        (activity.window.decorView as? ViewGroup)?.addView(AdCloseFloatView(activity, true, true) { activity.finish() })
    }
}
