/*
 * Tracks a per-key cooldown in SpManager storage using three values: a lock flag, the level the
 * cooldown was computed for, and a saved baseline. getCountDown first clears all three when the
 * stored level differs from the given one. For the config whose coolDownLevel matches, it returns
 * the remaining time and saves nextCountdown minus that result as the new baseline. Calling unLock
 * sets the flag that makes getCountDown return zero.
 */
package com.module.gamevaluelibrary.data

import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil

class CoolDownManage {

    private var TAG = "CoolDownManage"

    private val KEY_COOL_DOWN_NEXT_COUNT_DOWN = "key_cool_down_next_count_down"
    private val KEY_COOL_DOWN_LEVEL = "key_cool_down_level"
    private val KEY_COOL_DOWN_LOCK = "key_cool_down_lock"


    /**
     * 读取锁定标记，未保存时默认为 true
     */
    fun lock(key: String): Boolean {
        // Defaults to true when nothing is saved, and getCountDown reads the same key with
        // default true, so an unset key counts there as not finished.
        return SpManager.getInstance().getBoolean(KEY_COOL_DOWN_LOCK + key, true)
    }

    fun unLock(key: String) {
        SpManager.getInstance().putBoolean(KEY_COOL_DOWN_LOCK + key, false)
    }

    /**
     * 按当前等级计算剩余冷却时间，并保存下次计时基准
     */
    fun getCountDown(key: String, currentLevel: Int, nextCountdown: Long, coolDownConfigs: List<CoolDownConfig>): Long {

        // A value of -1 means no level is saved; on a level change the stored level, baseline and
        // lock are all dropped, so the cooldown starts over.
        var saveLevel = SpManager.getInstance().getInt(KEY_COOL_DOWN_LEVEL + key, -1)
        if (saveLevel != -1 && currentLevel != saveLevel) {
            //置空缓存
            SpManager.getInstance().remove(KEY_COOL_DOWN_LEVEL + key)
            SpManager.getInstance().remove(KEY_COOL_DOWN_NEXT_COUNT_DOWN + key)
            SpManager.getInstance().remove(KEY_COOL_DOWN_LOCK + key)
        }


        LogUtil.d(TAG, "saveLevel = $saveLevel , currentLevel = $currentLevel ")

        coolDownConfigs.forEach {
            if (currentLevel == it.coolDownLevel) {
                val saveNextCountdown = SpManager.getInstance().getLong(KEY_COOL_DOWN_NEXT_COUNT_DOWN + key, -1L)
                val videoFinish = !SpManager.getInstance().getBoolean(KEY_COOL_DOWN_LOCK + key, true)
                LogUtil.d(TAG, "saveLevel = $saveLevel , currentLevel = $currentLevel ," +
                        "saveNextCountdown = $saveNextCountdown ,nextCountdown =$nextCountdown,videoFinish =$videoFinish")

                // 如果视频结束，冷却时间为0
                val diff =
                    if (!videoFinish) {
                        // Example: with no baseline, a configured cooldown of 30 is returned, and
                        // nextCountdown 100 saves baseline 70. A later call with nextCountdown 120
                        // returns 120 - 70 = 50 and saves 70 again.
                        if (saveNextCountdown <= -1L) {
                            // 如果缓存没有数据 返回配置的cd
                            it.coolDownCountDown
                        } else if (nextCountdown > saveNextCountdown) {
                            //计算当前的差,并且差不能为负
                            val diff = (nextCountdown - saveNextCountdown)
                            if (diff < 0) 0L else diff
                        } else {
                            //否则返回0
                            0L
                        }
                    } else 0L
                //保存等级和下次计时基准
                if (diff >= 0) {
                    LogUtil.d(TAG, "save   , saveNextCountdown = ${nextCountdown - diff} ")
                    SpManager.getInstance().putInt(KEY_COOL_DOWN_LEVEL + key, currentLevel)
                    // The baseline is stored as 0 when the result exceeds nextCountdown.
                    SpManager.getInstance().putLong(KEY_COOL_DOWN_NEXT_COUNT_DOWN + key, if (nextCountdown - diff < 0) 0 else nextCountdown - diff)
                }
                return diff
            }
        }
        // This is reached only when no config matches currentLevel, and then nothing is saved.
        return 0
    }

    companion object {
        /**
         * Only one instance is created, even when first accessed from several threads.
         */
        val INSTANCE: CoolDownManage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CoolDownManage() }
    }

}
