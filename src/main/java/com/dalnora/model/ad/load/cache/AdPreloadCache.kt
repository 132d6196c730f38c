/*
 * Tracks ad loads in flight per ad unit id. getOrCreate makes one Entry per id on first use and
 * returns that same Entry afterwards, so later callers for the id queue their callbacks on it. Map
 * access is synchronized; isRequesting is volatile and callbacks sit in a concurrent queue.
 */
package com.dalnora.model.ad.load.cache

import com.base.utils.LogUtil
import com.synovan.MediationAd
import java.util.concurrent.ConcurrentLinkedQueue

/** Running loads by ad unit id, with the callbacks waiting for each. */
object AdPreloadCache {
    val cache = Entries()

    class Entries {
        private val entries = HashMap<String?, Entry>()

        @Synchronized
        fun find(adUnitId: String?) = entries[adUnitId]

        @Synchronized
        fun getOrCreate(adUnitId: String?) = entries.getOrPut(adUnitId) { Entry() }
    }

    class Entry {
        @Volatile
        var isRequesting = false
        var loadTime = 0L
        private var sceneId: String? = null
        private var adUnitId: String? = null
        /**
         * Callbacks come out first-in first-out through pollCallback, which returns null once the
         * queue is empty.
         */
        private val callbacks = ConcurrentLinkedQueue<(Boolean, MediationAd?, String?) -> Unit>()

        fun getSceneId() = sceneId
        fun setSceneId(id: String?) {
            sceneId = id
        }

        fun getAdUnitId() = adUnitId
        fun setAdUnitId(id: String?) {
            adUnitId = id
        }

        fun addCallback(callback: (Boolean, MediationAd?, String?) -> Unit) {
            callbacks.add(callback)
        }

        fun pollCallback(): ((Boolean, MediationAd?, String?) -> Unit)? = callbacks.poll()

        /**
         * Only logs how many callbacks are still queued; the queue itself is left as is.
         */
        fun notifyListeners() {
            LogUtil.d("【$adUnitId】${callbacks.size}个请求等待结果")
        }
    }
}
