/*
 * Every signature is built from a sorted k=v string through signParams, and JSON bodies are first
 * flattened to string values.
 */
package com.lanvelia.global.util.http

import java.security.MessageDigest
import java.util.TreeMap
import org.json.JSONObject

/**
 * Request signatures: the md5 of the parameters joined as k=v&k=v in key order.
 */
object SignUtil {

    /**
     * Two lowercase hex digits per byte of the 16-byte MD5 give 32 characters; the text is encoded
     * in the platform default charset.
     */
    @JvmStatic
    fun digest(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The TreeMap sorts keys and a null value becomes empty: {b=null, a=1} is signed as "a=1&b=".
     */
    @JvmStatic
    fun signParams(params: Map<String, String?>): String =
        digest(TreeMap(params).entries.joinToString("&") { "${it.key}=${it.value ?: ""}" })

    @JvmStatic
    fun signJson(json: JSONObject): String {
        val params = TreeMap<String, String?>()
        // Each value is turned into text with toString, so a nested object or array is signed as
        // its JSON text.
        json.keys().forEach { params[it] = json.opt(it)?.toString() }
        return signParams(params)
    }
}
