/*
 * begin stores a start time; logResponse logs the prefix, URL, status code or "no response", and
 * the milliseconds since that start. One instance times one request, started by begin.
 */
package com.lanvelia.global.util.http

import com.lanvelia.global.util.LogUtil
import okhttp3.Response

/**
 * Times one request and logs its answer.
 */
class HttpLogger {
    private var start = 0L

    fun begin() {
        start = System.currentTimeMillis()
    }

    fun logResponse(url: String, response: Response?, tag: String, prefix: String) {
        val took = System.currentTimeMillis() - start
        LogUtil.info(tag, "$prefix $url ${response?.code ?: "no response"} ${took}ms")
    }
}
