package com.lanvelia.event.callback

/** Tells the sender that the handling of its event is over. */
fun interface EventCallback {
    fun onCallback()
}
