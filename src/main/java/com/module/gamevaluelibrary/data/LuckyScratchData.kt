/*
 * Uses the same cooldown scheme as the idiom quiz, keyed by GameTypes.luckyScratchType: config
 * fills countDown and lock from CoolDownManage, passing 0 for a null level or countdown and an
 * empty list for missing configs, and unLock hands the type to CoolDownManage.unLock.
 */
package com.module.gamevaluelibrary.data

import com.module.gamevaluelibrary.GameTypes

/**
 * 刮刮卡：本张奖励 award（未中大奖时发 awardExt），以及按关卡的冷却
 */
class LuckyScratchData {
    var maxLevel: Int? = null
    var switchOn: Boolean? = null
    var coolDownConfigs: List<CoolDownConfig>? = null
    var award: GameValueResult.Award? = null
    var awardExt: GameValueResult.Award? = null
    /** 冷却秒数与是否仍锁定，由 config 算出 */
    var countDown: Long = 0
    var lock: Boolean = true

    fun config(currentLevel: Int?, nextCountdown: Long?, totalLevel: Int?) {
        countDown = CoolDownManage.INSTANCE.getCountDown(GameTypes.luckyScratchType, currentLevel ?: 0, nextCountdown ?: 0L, coolDownConfigs ?: emptyList())
        lock = CoolDownManage.INSTANCE.lock(GameTypes.luckyScratchType)
    }

    fun unLock() {
        CoolDownManage.INSTANCE.unLock(GameTypes.luckyScratchType)
    }
}
