/*
 * Turns the system battery broadcast into text for a BatteryCheckReporter: health label and status
 * code, charged and full capacity, plug type, voltage, temperature, and an estimate of time to
 * full charge or of remaining use. onCheckFinished stores the activity and the BatteryManager and
 * then registers the receiver. Every later broadcast runs the whole chain and pushes the results
 * to the view through reportBatteryInfo, setOption, onStatus and onError, in that order.
 * onCheckStarted unregisters the receiver on the same activity.
 */
package com.module.checkbatterylibrary.contract

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.lanvelia.global.util.BatteryCapacityUtil
import com.lanvelia.global.util.TimeFormatter

/**
 * Turns each ACTION_BATTERY_CHANGED broadcast into display strings and a health status for the
 * view. The receiver is registered only between onCheckFinished and onCheckStarted.
 */
class CheckBatteryPresenter(mView: BatteryCheckReporter) :
    BatteryCheckCallback {

    /**
     * Both lateinit fields are assigned in onCheckFinished before the receiver is registered, so
     * onReceive can read them; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var mBatteryManager: BatteryManager


    /**
     * The object expression captures the constructor parameter mView, which is not stored as a
     * property.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                // The fallback ORs the three plug flags together, so it equals none of the single
                // constants tested below; a missing extra therefore ends in the "not connected"
                // branch.
                val plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC or BatteryManager.BATTERY_PLUGGED_USB or BatteryManager.BATTERY_PLUGGED_WIRELESS)
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
                val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)

                // 0: abnormal, 1 and 2: normal states reported to the view
                val healthResult: Int
                val healthInfo: String
                // Dead, overheat, over-voltage and unspecified failure give status 0. Cold gives
                // 1. GOOD, UNKNOWN and any other code fall to else and give 2.
                when (health) {
                    BatteryManager.BATTERY_HEALTH_COLD -> {
                        healthInfo = "良好"
                        healthResult = 1
                    }
                    BatteryManager.BATTERY_HEALTH_DEAD -> {
                        healthInfo = "危险"
                        healthResult = 0
                    }
                    BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                        healthInfo = "过热"
                        healthResult = 0
                    }
                    BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                        healthInfo = "超压"
                        healthResult = 0
                    }
                    BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> {
                        healthInfo = "危险"
                        healthResult = 0
                    }
                    else -> {
                        healthInfo = "健康"
                        healthResult = 2
                    }
                }

                var plugTypeInfo: String?
                var plugZna = true
                // Only an exact AC, USB or wireless value counts as charging; any other value,
                // including combined flags, leaves plugZna false.
                if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                    plugTypeInfo = "交流电"
                } else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                    plugTypeInfo = "USB"
                } else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    plugTypeInfo = "无线充电"
                } else {
                    plugTypeInfo = "未连接"
                    plugZna = false
                }

                val chargeInfo: String? = if (plugZna) "正在充电 $level%" else ""
                // EXTRA_TEMPERATURE is in tenths of a degree and EXTRA_VOLTAGE in millivolts, e.g.
                // 325 gives "32.5 ℃" and 4213 gives "4.213 V"; a missing extra (-1) gives "-0.1 ℃"
                // or "-0.001 V".
                val tempInfo = String.format("%.1f ℃", temperature / 10.0)

                val voltageInfo = String.format("%.3f V", voltage / 1000.0)
                val capacityInfo =
                    BatteryCapacityUtil.getCapacity(mActivity)
                // capacity multiplied by the level percentage (not yet divided by 100)
                val capacityCurrentInfo = capacityInfo * level

                // The charged-capacity text finishes the percentage by dividing by 100, e.g. 4000
                // mAh at level 50 gives 200000 / 100 = "2000 mAh".
                mView.reportBatteryInfo(
                    healthInfo,
                    "${capacityCurrentInfo / 100} mAh",
                    plugTypeInfo,
                    "$capacityInfo mAh",
                    voltageInfo,
                    tempInfo
                )
                mView.setOption(chargeInfo, plugZna)

                mView.onStatus(healthResult)

                if (plugZna) {
                    var time: Long = 0
                    // computeChargeTimeRemaining exists only from API 28, so on older devices time
                    // stays 0 and the formula below is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        time = mBatteryManager.computeChargeTimeRemaining()
                    }
                    // The formulas give milliseconds, the same unit as computeChargeTimeRemaining.
                    // Example: 4000 mAh at level 50 on AC gives 4000*1000*50*3600/200000 =
                    // 3,600,000 ms (1 h). USB's divisor of 50000 makes the same case four times
                    // longer (4 h).
                    if (time <= 0) {
                        if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                            time =     capacityInfo * 1000 * (100 - level) * 60 * 60 / 200000
                        } else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                            time =     capacityInfo * 1000 * (100 - level) * 60 * 60 / 200000
                        } else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                            time =     capacityInfo * 1000 * (100 - level) * 60 * 60 / 50000
                        }
                    }
                    // At level 100 the formula gives 0, so a full battery with no positive system
                    // estimate shows the "already full" text instead of a duration.
                    if (time > 0) {
                        mView.onError(
                            "预计电量充满时间 ${TimeFormatter.formatDuration(
                                time
                            )}"
                        )
                    } else {
                        mView.onError("电量已充满")
                    }
                } else {
                        // capacityCurrentInfo is capacity × level, so the divisor of 40000 also
                        // takes in the missing division by 100. Example: 4000 mAh at 50% gives
                        // 200000*1000*3600/40000 = 18,000,000 ms (5 h).
                        var time =     capacityCurrentInfo * 1000 * 60 * 60 / 40000
                    mView.onError(
                        "当前电量预计可使用 ${TimeFormatter.formatDuration(
                            time
                        )}"
                    )

                }
            }
        }

    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
     * soon after registering and the view fills without waiting for a change.
     */
    override fun onCheckFinished(activity: Activity) {
        mBatteryManager = activity.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        this.mActivity = activity
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        activity.registerReceiver(mBroadcastReceiver, filter)
    }

    override fun onCheckStarted(activity: Activity) {
        // This must pair with onCheckFinished on the same activity. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mBroadcastReceiver)

    }
}
