package com.dalnora.cloud.logger

/** Hands the ad layer's log lines to the listener the host sets. */
class CloudAdLogger private constructor() {
    private var logListener: ((String) -> Unit)? = null

    fun setLogListener(listener: (String) -> Unit) {
        logListener = listener
    }

    fun log(message: String) {
        logListener?.invoke(message)
    }

    companion object {
        private val instance = CloudAdLogger()
        fun getInstance() = instance
    }
}
