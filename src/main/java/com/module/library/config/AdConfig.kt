/*
 * Holds an ad unit id and a placement id and exposes each through a getter.
 */
package com.module.library.config

class AdConfig(private val adUnitId: String, private val placementId: String) {

    fun getAdUnitId(): String {
        return adUnitId
    }

    fun getPlacementId(): String {
        return placementId
    }
}
