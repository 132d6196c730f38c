package com.lanvelia.global.util

object TimeFormatter {

    /** Milliseconds as "X小时Y分钟", or "Y分钟" under an hour. */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val minutes = millis / 60000
        return if (minutes >= 60) "${minutes / 60}小时${minutes % 60}分钟" else "${minutes}分钟"
    }
}
