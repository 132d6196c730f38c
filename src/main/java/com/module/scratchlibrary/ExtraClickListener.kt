/*
 * Handles a tap on one extra award slot of the scratch fragment, and acts only when the current
 * level has reached the award's level and the award is untaken.
 */
package com.module.scratchlibrary

import android.view.View
import com.lanvelia.extra.ExtraAwardBean
import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

class ExtraClickListener(
    private val award: ExtraAwardBean,
    private val index: Int,
    private val fragment: NewScratchFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val gameValueResult = fragment.mGameValueResult
        // falls back to today's locally stored scratch count
        val currentLeval = gameValueResult?.data?.currentLevel
            ?: SpDefaults.getInt("TodayScratchTimes", 0)


        if (currentLeval >= award.level && !award.taken) {
            fragment.isRedPacketShowByExtra = true
            fragment.showExtraRedPacket(award.amount.toString())
            // The index is stored before reporting because the statistic reads it back from the
            // fragment, so slot 0 is sent as source 1.
            fragment.clickExtraAwardIndex = index
            StatReporter.getInstance().onEventWithParams(
                "刮刮卡_额外红包_点击", "30190",
                StatParam("source", "${fragment.clickExtraAwardIndex + 1}")
            )
        }

    }
}
