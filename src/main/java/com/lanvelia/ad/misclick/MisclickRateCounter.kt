/*
 * Returns the bare prefix as its one key, so every ad id and source shares a single count.
 */
package com.lanvelia.ad.misclick

class MisclickRateCounter : MisclickTracker() {
    override fun buildKey(adId: String, misclickAdSource: AdSourceType): String {
        return getPrefix()
    }

    override val typeId: Int
        get() = 0

    override fun getPrefix(): String {
        return "misclick_rate"
    }
}
