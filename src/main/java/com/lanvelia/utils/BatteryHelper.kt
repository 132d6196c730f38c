/*
 * Reads battery level and charging state from the sticky battery broadcast and turns them into
 * time estimates. recordConsumeRate samples the level over successive calls and keeps an average
 * of milliseconds per percent in SpManager. getRemainingTime prefers that measured rate and falls
 * back to a capacity-based guess. getChargeTimeRemaining uses the system estimate where it has
 * one, else a formula chosen by plug type. lastTimestamp and lastBatteryLevel live only in memory,
 * so sampling starts over with the process.
 */
package com.lanvelia.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.BatteryCapacityUtil

object BatteryHelper {

    // 上次记录电量的时间戳
    private var lastTimestamp: Long = 0
    // 上次电量百分比
    private var lastBatteryLevel = 0

    fun getStatus(intent: Intent): Int {
        return intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
    }

    fun getLevelPercent(intent: Intent): Int {
        val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Scales the raw level to 0..100 with integer division, e.g. level 45 of scale 50 gives
        // 90.
        return level * 100 / scale
    }

    fun isCharging(intent: Intent): Boolean {
        val status: Int = getStatus(intent)
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    fun getBatteryPercent(context: Context): Int {
        // A null receiver only fetches the current sticky battery intent and registers nothing; if
        // no intent comes back the percent is 0.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return intent?.let { getLevelPercent(it) } ?: 0
    }

    /**
     * 预估计剩余锁屏时长
     */
    private fun estimateRemainingTime(context: Context): Long {
        val capacity = BatteryCapacityUtil.getCapacity(context)
        val percent: Int = getBatteryPercent(context)
        // capacity / 200 is integer division done before the float math; e.g. capacity 4000 at 50%
        // gives 20 * 0.5 * 60 = 600.
        val power: Float = capacity / 200 * (percent / 100f) * 60
        return power.toLong()
    }

    /**
     * 预估计消耗掉电量的时间
     *
     * @return 时间（分钟）
     */

    private fun getMeasuredRemainingTime(context: Context): Long {
        val consumeTime: Long = SpManager.getInstance().getLong("key_battery_consume_time", -1)
        return if (consumeTime > 0) {
            // The stored value is milliseconds per percent, so e.g. 15% * 3,000,000 ms / 1000 / 60
            // = 750 minutes.
            getBatteryPercent(context) * consumeTime / 1000 / 60
        } else {
            0
        }
    }

    /**
     * 记录每一个百分点消耗的时间
     */
    fun recordConsumeRate(context: Context) {
        val lastTime = lastTimestamp
        val lastLevel = lastBatteryLevel

        // 记录当前时间
        lastTimestamp = System.currentTimeMillis()
        val currentLevel: Int = getBatteryPercent(context)
        lastBatteryLevel = currentLevel
        // A zero in either saved field means no earlier sample; only a drop that ends below 20% is
        // measured, e.g. 18% then 15% after 9,000,000 ms gives 3,000,000 ms per percent.
        if (lastTime != 0L && lastLevel != 0 && lastLevel > currentLevel && currentLevel < 20) {
            // 前提：在20%以下电量才开始计算消耗时间
            val timeDuration = lastTimestamp - lastTime
            val consumeTime = timeDuration / (lastLevel - currentLevel)
            val oldConsumeTime = SpManager.getInstance().getLong("key_battery_consume_time", -1)
            if (oldConsumeTime == -1L) {
                SpManager.getInstance().putLong("key_battery_consume_time", consumeTime)
            } else {
                // Averaging with the stored value halves the weight of every older sample on each
                // update.
                val newConsumeTime = (consumeTime + oldConsumeTime) / 2
                SpManager.getInstance().putLong("key_battery_consume_time", newConsumeTime)
            }
        }
    }

    fun getRemainingTime(context: Context): Long {
        val measuredRemainingTime: Long = getMeasuredRemainingTime(context)
        return if (measuredRemainingTime > 0) {
            measuredRemainingTime
        } else estimateRemainingTime(context)
    }

    /**
     * 获取充电剩余时长
     */
    fun getChargeTimeRemaining(context: Context): Long {
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val battery = context.registerReceiver(null, iFilter)
        val plugged: Int? = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB
                or BatteryManager.BATTERY_PLUGGED_AC or BatteryManager.BATTERY_PLUGGED_WIRELESS)
        val level: Int = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0

        val mBatteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

        val capacity: Long = BatteryCapacityUtil.getCapacity(context)
        var chargeTime = if (Build.VERSION.SDK_INT < 28) {
            0L
        } else {
            mBatteryManager.computeChargeTimeRemaining()
        }
        // A non-positive value, including the 0 used below API 28, falls back to the formula; a
        // plug value matching no branch leaves chargeTime unchanged.
        if (chargeTime <= 0) {
            when (plugged) {
                BatteryManager.BATTERY_PLUGGED_AC -> {
                    // level is the raw extra, not a percent; e.g. capacity 4000 at level 50 gives
                    // 3,600,000, and the USB divisor makes the result four times larger.
                    chargeTime = capacity * 1000 * (100 - level) * 60 * 60 / 200000
                }
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                    chargeTime = capacity * 1000 * (100 - level) * 60 * 60 / 200000
                }
                BatteryManager.BATTERY_PLUGGED_USB -> {
                    chargeTime = capacity * 1000 * (100 - level) * 60 * 60 / 50000
                }
            }
        }
        return chargeTime
    }

    /**
     * 取电量的哪个级别
     */
    fun getLevelTier(context: Context): Int {
        val batteryLevel: Int = getBatteryPercent(context)
        // Values outside 0..100 fall through to the last branch.
        return when (batteryLevel) {
            in 60..100 -> 46
            in 30..59 -> 30
            in 20..29 -> 15
            else -> 9
        }
    }
}
