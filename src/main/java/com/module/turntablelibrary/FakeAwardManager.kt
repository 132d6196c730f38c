/*
 * Singleton holding a replaceable award list that nextAward walks in order, wrapping after the
 * last entry, plus a call counter for isThirdTick.
 */
package com.module.turntablelibrary

import com.module.gamevaluelibrary.data.AwardData

object FakeAwardManager {
    private val enabled: Boolean = false

    private var tickCount: Int = 0

    private var awardIndex: Int = 0

    private val awardList: ArrayList<AwardData> = arrayListOf()

    fun setAwardList(fakeAwardList: List<AwardData>) {
        awardList.clear()
        awardList.addAll(fakeAwardList)
    }

    //每3次用一次
    fun isThirdTick(): Boolean {
        // The pre-increment makes the 3rd, 6th and 9th calls true.
        return ++tickCount % 3 == 0
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    // cycles through the award list, pairing each award with the prize type at the same index
    fun nextAward(): Pair<AwardData, PrizeType> {
        val awardData = awardList[awardIndex]
        val prizeType = PrizeType.values()[awardIndex]
        awardIndex += 1
        // With three awards, indices go 0, 1, 2, then back to 0.
        if (awardIndex >= awardList.size) {
            awardIndex = 0
        }
        return awardData to prizeType
    }


}
