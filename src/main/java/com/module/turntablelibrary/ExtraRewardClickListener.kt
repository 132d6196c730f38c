package com.module.turntablelibrary

import android.view.View
import com.lanvelia.extra.ExtraAwardBean
import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

/**
 * Turntable version of the extra award click, gated on the round count reaching the award level and
 * the award being unclaimed.
 */
class ExtraRewardClickListener(
    private val award: ExtraAwardBean,
    private val index: Int,
    private val fragment: TurntableFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val gameValueResult = fragment.getGameValueResult()
        // falls back to today's locally stored turntable count
        val currentRound = gameValueResult?.data?.currentLevel
            ?: SpDefaults.getInt("TodayTurntableTimes", 0)


        if (currentRound >= award.level && !award.taken) {
            fragment.setRedPacketFinished(true)
            fragment.showExtraRedPacket(award.amount.toString())
            // The index is set before the event so the reported source is 1-based, e.g. index 2
            // becomes "3".
            fragment.setClickExtraAwardIndex(index)
            StatReporter.getInstance().onEventWithParams(
                "转盘_额外红包_点击", "30190",
                StatParam("source", "${fragment.getClickExtraAwardIndex() + 1}")
            )
        }

    }
}
