package com.lanvelia.global.util

import org.json.JSONObject

object ResponseFormatter {

    /** A JSON object body indented for the log; any other text as it is. */
    @JvmStatic
    fun format(body: String): String = try {
        JSONObject(body).toString(2)
    } catch (e: Exception) {
        body
    }
}
