/*
 * A thin wrapper over the default EventBus with static entry points for Java callers. register
 * skips a subscriber that is already registered, so calling it twice does not register twice.
 */
package com.module.library.utils

import org.greenrobot.eventbus.EventBus

object EventBusUtil {
    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun post(event: Any) = EventBus.getDefault().post(event)

    @JvmStatic
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
