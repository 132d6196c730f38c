package com.lanvelia.manager

import com.lanvelia.data.Task

/** The server's "upgrade" task while one is on offer. */
class UpgradeTaskStore private constructor() {
    var task: Task? = null

    companion object {
        private val instance = UpgradeTaskStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
