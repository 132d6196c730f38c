/*
 * A card that inflates the competition record layout into itself and fills it from one MatchMeta.
 * At construction, the three numeric fields get the shared typeface. bindData fills the period
 * text, the three numbers and a status badge, writing 0 for any missing number. The same view can
 * be rebound, because setStatus first resets the badge's look. Clicks on the badge go to whatever
 * listener setOnStatusClickListener last installed.
 */
package com.module.matchlibrary.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.lanvelia.utils.FontUtil
import com.module.matchlibrary.R
import com.module.matchlibrary.data.MatchMeta

class MatchRecordView(context: Context) : FrameLayout(context) {

    init {
        // Inflating with attachToRoot true places the layout inside this FrameLayout, so the
        // findViewById calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.item_competition_record, this, true)
        val tf = FontUtil.getTypeface()
        findViewById<TextView>(R.id.total_reward_pool_num).typeface = tf
        findViewById<TextView>(R.id.finish_member_num).typeface = tf
        findViewById<TextView>(R.id.reward_amount_count).typeface = tf
    }

    private fun setCompetitionPeriod(period: Int) {
        // The period is passed to the competition_period format as a string, not a number, so that
        // resource's placeholder must accept a string.
        findViewById<TextView>(R.id.competition_periods).text = String.format(context.getString(R.string.competition_period), period.toString())
    }

    private fun setTotalRewardPoolNum(poolNum: Int) {
        findViewById<TextView>(R.id.total_reward_pool_num).text = poolNum.toString()
    }

    private fun setFinishMemberNum(memberNum: Int) {
        findViewById<TextView>(R.id.finish_member_num).text = memberNum.toString()
    }

    private fun setRewardAmount(rewardAmount: Int) {
        findViewById<TextView>(R.id.reward_amount_count).text = rewardAmount.toString()
    }

    private fun setStatus(matchMeta: MatchMeta) {
        // The badge is reset to its plain background and colour first. Otherwise, a view that
        // earlier showed a claimable record would keep the yellow award style after being rebound.
        findViewById<TextView>(R.id.competition_status).background = null
        findViewById<TextView>(R.id.competition_status).setTextColor(resources.getColor(R.color.colorText))
        // A claimable award takes priority over finishFlag, so finishFlag is never checked when
        // canGetAward is 1.
        if (matchMeta.canGetAward == 1) { // 可以领奖
            findViewById<TextView>(R.id.competition_status).text =
                    context.getText(R.string.competition_state_can_award)
            findViewById<TextView>(R.id.competition_status).background =
                    resources.getDrawable(R.drawable.bg_match_yellow_lr_shape)
            findViewById<TextView>(R.id.competition_status).setTextColor(resources.getColor(R.color.colorWhite))

        } else {
            // A finishFlag other than 0, 1 or 2 leaves the text untouched. A rebound view would
            // then keep the previous record's status text.
            when (matchMeta.finishFlag) {
                0 -> findViewById<TextView>(R.id.competition_status).text =
                        context.getText(R.string.competition_state_not_begin)
                1 -> findViewById<TextView>(R.id.competition_status).text = context.getText(R.string.competition_state_ongoing)
                2 -> findViewById<TextView>(R.id.competition_status).text = context.getText(R.string.competition_state_awarded)
            }
        }
    }

    fun bindData(data: MatchMeta){
        setCompetitionPeriod(data.period ?: 0)
        setFinishMemberNum(data.totalTargetPeopleCount ?: 0)
        setRewardAmount(data.awardAmount ?: 0)
        // A null totalCoin shows as 0. Otherwise, the value is converted with toInt before
        // display.
        setTotalRewardPoolNum(data.totalCoin?.toInt() ?: 0)
        setStatus(data)
    }

    fun setOnStatusClickListener(listener : OnClickListener?){
        findViewById<TextView>(R.id.competition_status).setOnClickListener(listener)
    }

}
