/*
 * Holds an on/off preload flag per scene in one map, guarded by a single lock so reads and writes
 * from different threads do not overlap.
 */
package com.dalnora.model.ad

/**
 * 预加载标记存储
 */
object PreloadFlagStore {
    private val flags = HashMap<String?, Boolean?>()
    private val lock = Any()


    /**
     * 设置是否预加载
     */
    fun setPreloadFlag(preloadSceneId: String?, isPreload: Boolean) {
        synchronized(lock) {
            flags[toFlagKey(preloadSceneId)] = isPreload
        }
    }


    fun getPreloadFlag(preloadSceneId: String?): Boolean {
        synchronized(lock) {
            val value = flags[toFlagKey(preloadSceneId)]

            // A scene that was never set counts as enabled.
            if (value == null) {
                return true
            }

            return value
        }
    }

    private fun toFlagKey(preloadSceneId: String?): String {
        // A null id still yields a key, "null_ad", since %s formats null as "null".
        return String.format("%s_ad", preloadSceneId)
    }
}
