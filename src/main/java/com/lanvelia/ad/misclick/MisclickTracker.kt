/*
 * Holds an in-memory map of counts whose string keys are built by subclasses from a prefix, the ad
 * id and the ad source. Callers build a key with buildKey, then write its count with setCount and
 * read it with getCount. getCount returns -1 for a key that was never set.
 */
package com.lanvelia.ad.misclick

import com.calrenor.shell.ShellPosition

abstract class MisclickTracker {
    val counts = HashMap<String, Int>()

    abstract val typeId: Int
    abstract fun buildKey(adId: String, misclickAdSource: AdSourceType): String
    abstract fun getPrefix(): String

    fun setCount(key: String, count: Int) {
        counts[key] = count
    }

    /**
     * Maps an ad id to the short name of the shell position it contains, or "" if none matches.
     */
    fun getType(adId: String): String {
        // The checks run in this order, ignore case, and stop at the first match, so an id that
        // names two positions gets the earlier one.
        if (adId.contains(ShellPosition.SUIJI.name, true)) return "suiji"
        if (adId.contains(ShellPosition.BAOXIANG.name, true)) return "baoxiang"
        if (adId.contains(ShellPosition.DAZHUANPAN.name, true)) return "dazhuanpan"
        if (adId.contains(ShellPosition.GUAGUAKA.name, true)) return "guaguaka"
        if (adId.contains(ShellPosition.DUIHUANBUSHU.name, true)) return "bushu"
        if (adId.contains(ShellPosition.CHENGYU.name, true)) return "chengyu"
        if (adId.contains(ShellPosition.YAOQING.name, true)) return "yaoqing"
        return ""
    }

    fun getCount(key: String): Int {
        return if (hasCount(key)){
            counts[key]!!
        } else {
            -1
        }
    }

    fun hasPrefix(key: String): Boolean {
        // This is a case-sensitive substring match, so the prefix may appear anywhere in the key.
        return key.contains(getPrefix(), false)
    }

    fun hasCount(key: String): Boolean {
        return counts.containsKey(key)
    }
}
