/*
 * Reads today's jump count from a JSON record with "timeStamp" and "times" fields. The in-memory
 * cache is preferred, with shared preferences as the fallback. A record from an earlier day counts
 * as 0.
 */
package com.lanvelia.task

import android.text.TextUtils
import com.lanvelia.global.sp.SpManager
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

object JumpTimesHelper {
    private var	jumpTimeCache: String? = null

    @Throws(JSONException::class)
    fun getJumpTimes(): Int {
        val jumpTime = if (!TextUtils.isEmpty(jumpTimeCache)) {
            jumpTimeCache
        } else {
            SpManager.getInstance().getString("key_jump_wx_four_time", "")
        }
        // An empty record gives 0 without parsing. Malformed JSON throws JSONException to the
        // caller.
        if (TextUtils.isEmpty(jumpTime)) return 0

        val json = JSONObject(jumpTime!!)
        return if (isSameDay(json.optLong("timeStamp"))) {
            json.optInt("times")
        } else {
            0
        }
    }

    /**
     * Compares year and day of year in the device's default time zone. For example, 23:59
     * yesterday and 00:01 today count as different days.
     */
    fun isSameDay(lastTime: Long): Boolean {
		val calendarCache = Calendar.getInstance()
		calendarCache
            .setTimeInMillis(lastTime)
		val year = calendarCache.get(Calendar.YEAR)
		val day = calendarCache.get(Calendar.DAY_OF_YEAR)

		val calendar = Calendar.getInstance()
		calendar.timeInMillis = System.currentTimeMillis()
		return year == calendar.get(Calendar.YEAR) && day == calendar.get(Calendar.DAY_OF_YEAR)
	}
}
