/*
 * Holds pending EventCallbacks in one list walked by a single ListIterator under one lock: add
 * inserts at the cursor, stepBack moves it back one, and take removes the element after it.
 */
package com.dalnora.manager.ark

import com.base.callback.EventCallback
import java.util.ArrayList

/**
 * 队列数据一致性管理
 */
object CallbackQueue {

    private val lock = Any()
    private val callbackIterator = ArrayList<EventCallback>().listIterator()

    /**
     * 取出队列中的消息
     */
    fun take(): EventCallback? {
        synchronized(lock) {
            // Taken callbacks are removed from the list as the cursor advances.
            return if (callbackIterator.hasNext()) {
                val callback = callbackIterator.next()
                callbackIterator.remove()
                callback
            } else {
                null
            }
        }
    }

    /**
     * 向队列添加消息
     */
    fun add(callback: EventCallback?) {
        if (callback == null) {
            return
        }
        synchronized(lock) {
            // With add then stepBack, as preloadArk does, adding A then B leaves [B, A], so take
            // returns B first.
            callbackIterator.add(callback)
        }
    }

    /**
     * 调整指针指向上一消息
     */
    fun stepBack() {
        synchronized(lock) {
            if (callbackIterator.hasPrevious()) {
                callbackIterator.previous()
            }
        }
    }
}
