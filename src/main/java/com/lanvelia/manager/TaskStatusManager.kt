/*
 * Holds one mutable flag, boxTaskStatus, on a lazily created shared instance; it starts false.
 */
package com.lanvelia.manager

import kotlin.LazyThreadSafetyMode

class TaskStatusManager {

    var boxTaskStatus = false

    companion object {
        val taskStatusManager: TaskStatusManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TaskStatusManager()
        }
    }
}
