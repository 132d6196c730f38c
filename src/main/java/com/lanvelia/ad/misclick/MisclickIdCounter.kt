/*
 * Keys counts by the prefix plus the shell short name found in the ad id, ignoring the ad source.
 */
package com.lanvelia.ad.misclick

class MisclickIdCounter : MisclickTracker() {
    override fun buildKey(adId: String, misclickAdSource: AdSourceType): String {
        return getPrefix() + getType(adId)
    }

    override val typeId: Int
        get() = 2

    override fun getPrefix(): String {
        return "misclick_id_"
    }
}
