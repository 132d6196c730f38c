/*
 * Parses the variables of each source into maps per business code, merges all sources on lookup
 * and releases queued callbacks after the first update. update parses outside the lock, then under
 * it swaps in the source's maps, sets ready and empties the waiting list, and runs the taken
 * blocks after leaving it, so a block may call back into this object.
 */
package com.dalnora.manager.config

import com.base.utils.LogUtil
import org.json.JSONObject

/**
 * Variables of the saved AB and strategy data ({"items":[{"business_code", "variables":
 * [{"var_key", "var_value"}]}]}), by business code. Ready once the first data has been saved.
 */
object CacheConfigManager {
    private val sources = HashMap<String, Map<String, Map<String, String>>>()
    private val waiting = ArrayList<() -> Unit>()
    private var ready = false

    fun update(source: String, data: String?) {
        val codes = HashMap<String, Map<String, String>>()
        try {
            val items = data?.let { JSONObject(it).optJSONArray("items") }
            for (i in 0 until (items?.length() ?: 0)) {
                val item = items!!.getJSONObject(i)
                val vars = item.optJSONArray("variables")
                val map = HashMap<String, String>()
                for (j in 0 until (vars?.length() ?: 0)) {
                    val v = vars!!.getJSONObject(j)
                    map[v.optString("var_key")] = v.optString("var_value")
                }
                codes[item.optString("business_code")] = map
            }
        } catch (e: Exception) {
            // A malformed payload is only logged: items parsed before the error are kept, and the
            // source is still stored and readiness still set.
            LogUtil.e(e)
        }
        val run = synchronized(this) {
            sources[source] = codes
            ready = true
            ArrayList(waiting).also { waiting.clear() }
        }
        run.forEach { it() }
    }

    fun getVariables(key: String): Map<String, String> = synchronized(this) {
        // On a var key present in several sources the last one merged wins, and that order is
        // HashMap iteration order, not update order.
        sources.values.mapNotNull { it[key] }.fold(HashMap()) { all, vars -> all.apply { putAll(vars) } }
    }

    fun getVariable(key: String, subKey: String): String? = getVariables(key)[subKey]

    fun runWhenReady(block: () -> Unit) {
        // Reading ready and queuing share update's lock, so a block either runs here or is queued
        // for the next update to run.
        val now = synchronized(this) { ready.also { if (!it) waiting.add(block) } }
        if (now) block()
    }
}
