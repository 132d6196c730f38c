/*
 * Keys counts by the prefix, the ad id's shell short name, an underscore and the ad source code.
 */
package com.lanvelia.ad.misclick

class MisclickIdReCounter : MisclickTracker() {
    override fun buildKey(adId: String, misclickAdSource: AdSourceType): String {
        return getPrefix() + getType(adId) + "_" + misclickAdSource.code
    }

    override val typeId: Int
        get() = 3

    override fun getPrefix(): String {
        return "misclick_idre_"
    }
}
