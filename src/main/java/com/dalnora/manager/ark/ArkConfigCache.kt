/*
 * Process-wide map of scene id to placement record, each access synchronized on the object; put
 * replaces any earlier record of that scene, and a null scene id is a valid key.
 */
package com.dalnora.manager.ark

/** Placement records by scene id. */
object ArkConfigCache {
    private val map = HashMap<String?, AdsBusiness>()

    @Synchronized
    fun get(sceneId: String?) = map[sceneId]

    @Synchronized
    fun put(sceneId: String?, business: AdsBusiness) {
        map[sceneId] = business
    }

    @Synchronized
    fun clear() = map.clear()

    @Synchronized
    fun isEmpty() = map.isEmpty()

    @Synchronized
    fun dump() = map.values.joinToString()
}
