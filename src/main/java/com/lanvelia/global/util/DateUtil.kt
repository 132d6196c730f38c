package com.lanvelia.global.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtil {

    /** Day of the time stamp, e.g. "2024-03-05". */
    @JvmStatic
    fun format(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)

    /** Time stamp to the second, e.g. "20240305120000". */
    @JvmStatic
    fun formatTimeStamp(time: Long): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(time)

    @JvmStatic
    fun isToday(time: Long): Boolean = format(time) == format(System.currentTimeMillis())

    /** Whole calendar days from the first to the second time stamp. */
    @JvmStatic
    fun daysBetween(from: Long, to: Long): Int {
        val a = Calendar.getInstance().apply { timeInMillis = from; set(Calendar.HOUR_OF_DAY, 12) }
        val b = Calendar.getInstance().apply { timeInMillis = to; set(Calendar.HOUR_OF_DAY, 12) }
        return Math.round((b.timeInMillis - a.timeInMillis) / (24 * 3600 * 1000.0)).toInt()
    }

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour up. */
    @JvmStatic
    fun formatCountDown(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
