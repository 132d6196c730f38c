package com.dalnora.manager.ark

import org.json.JSONObject

/**
 * One placement record of the Ark config: the scene, its ad unit and the ad format.
 * JSON fields: sceneId, adUnitId, adFormat, platform, adId.
 */
class AdsBusiness(
    val sceneId: String?,
    val adUnitId: String?,
    val adFormat: String?,
    val platform: String = "",
    val adId: String? = null
) {
    constructor(json: JSONObject) : this(
        json.optString("sceneId"), json.optString("adUnitId"), json.optString("adFormat"),
        json.optString("platform"), json.optString("adId")
    )

    /** A record without an ad unit cannot be loaded. */
    val isError get() = adUnitId.isNullOrEmpty()

    override fun toString() = "$sceneId=$adUnitId($adFormat)"
}
