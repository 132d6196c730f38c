package com.lanvelia.utils

/**
 * Start time of the current foreground session.
 */
class TaskManager private constructor() {
    @JvmField
    var startTime: Long = 0L

    /** Ends the session when the app goes to the background. */
    fun clear() {
        startTime = 0L
    }

    companion object {
        private val instance = TaskManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
