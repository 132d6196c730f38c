/*
 * Keys counts by the prefix plus the ad source code, with no separator, so all ad ids with one
 * source share a count.
 */
package com.lanvelia.ad.misclick

class MisclickReCounter : MisclickTracker() {
    override fun buildKey(adId: String, misclickAdSource: AdSourceType): String {
        return getPrefix() + misclickAdSource.code
    }

    override val typeId: Int
        get() = 1

    override fun getPrefix(): String {
        return "misclick_re_"
    }
}
