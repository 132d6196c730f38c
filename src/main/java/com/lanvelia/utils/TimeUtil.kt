/*
 * Formats the current time, dates and durations as strings and computes the start of the local
 * day, all in the default time zone and locale.
 */
package com.lanvelia.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone

object TimeUtil {

    @SuppressLint("SimpleDateFormat")
    fun getCurrentDateTime(): String {
        return SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(System.currentTimeMillis())
    }

    @SuppressLint("SimpleDateFormat")
    fun getCurrentDate(): String {
        return SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
    }

    /**
     * 获取当天凌晨的时间戳（秒）
     */
    fun getStartOfDaySeconds(): Long {
        // Adding the zone offset before the modulo gives milliseconds since local midnight; e.g.
        // offset 28,800,000 with 37,800,000 left over means 10:30 local, and subtracting that
        // leftover yields midnight.
        val currentTimeMillis = System.currentTimeMillis()
        // 获取时区偏移量
        val timeZoneOffset = TimeZone.getDefault().getOffset(currentTimeMillis)
        // 获取当天凌晨时间戳
        val startOfDayMillis = currentTimeMillis - (currentTimeMillis + timeZoneOffset) % (24 * 60 * 60 * 1000)
        return startOfDayMillis / 1000
    }

    /**
     * 格式化时长 00:00 或者 00:00:00
     */
    @JvmStatic
    fun formatDuration(second: Long): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        // E.g. 3725 gives 1:02:05 and 125 gives 02:05; hours are not wrapped at 24.
        val seconds = (second % 60).toInt()
        val minutes = (second / 60 % 60).toInt()
        val hours = (second / 3600).toInt()

        formatBuilder.setLength(0)
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * 格式化时间戳 yyyyMMdd
     */
    @JvmStatic
    fun formatDateCompact(time: Long): String {
        // Takes milliseconds since the epoch and formats them in the default time zone.
        val date = Date(time)
        return SimpleDateFormat("yyyyMMdd").format(date)
    }
}
