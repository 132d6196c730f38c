package com.lanvelia.abtest

import com.lanvelia.ad.misclick.AdSourceType
import com.lanvelia.ad.misclick.MisclickIdCounter
import com.lanvelia.ad.misclick.MisclickIdReCounter
import com.lanvelia.ad.misclick.MisclickRateCounter
import com.lanvelia.ad.misclick.MisclickReCounter
import kotlin.random.Random

/**
 * Server strategy for ad windows. Misclick rates (percent) are kept per key by the four
 * counters; the most specific key that has a rate decides.
 */
object AdUtil {
    private val counters = listOf(MisclickIdReCounter(), MisclickIdCounter(), MisclickReCounter(), MisclickRateCounter())
    private val effects = HashMap<String, Int>()

    @JvmStatic
    fun addMisclickRateValue(key: String, value: Int) {
        counters.firstOrNull { it.hasPrefix(key) }?.setCount(key, value)
    }

    @JvmStatic
    fun addEffectWindowShowRate(key: String, value: Int) {
        effects["window_$key"] = value
    }

    @JvmStatic
    fun addEffectCloseControl(key: String, value: Int) {
        effects["close_$key"] = value
    }

    @JvmStatic
    fun addEffectMisclick(key: String, value: Int) {
        effects["misclick_$key"] = value
    }

    /** True with the configured rate; false while the server set none. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun isMisclick(adId: String, source: AdSourceType, status: Int): Boolean {
        for (counter in counters) {
            val rate = counter.getCount(counter.buildKey(adId, source))
            if (rate >= 0) return Random.nextInt(100) < rate
        }
        return false
    }
}
