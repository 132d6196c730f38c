package app.clean.ui

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/** Keeps ActivityTaskStack up to date with the activities TaskCleanupCallbacks reports. */
class ClearService : Service() {
    private val stub = ClearServiceStub()

    override fun onBind(intent: Intent?): IBinder = stub

    class ClearServiceStub : Binder() {
        fun activityStarted(className: String, taskAffinity: String?) {
            synchronized(ActivityTaskStack) {
                ActivityTaskStack.activeTasks.add(className)
                ActivityTaskStack.allActivityTasks.add(taskAffinity ?: className)
            }
        }

        fun activityStopped(className: String, taskAffinity: String?) {
            synchronized(ActivityTaskStack) {
                ActivityTaskStack.activeTasks.remove(className)
                ActivityTaskStack.allActivityTasks.remove(taskAffinity ?: className)
            }
        }

        companion object {
            /** The service runs in the app's process, so its binder is the stub itself. */
            fun asInterface(binder: IBinder) = binder as? ClearServiceStub
        }
    }
}
