/*
 * Inflates one day cell of a seven-day sign-in strip and adds it to parent. Days 1 to 6 show the
 * reward amount from ordinaryRewards and a day label. Cells already signed are white on red, and
 * the rest are dark on a plain background. Day 7 uses its own layout and gets only a background.
 * Cell widths depend on the parent's measured width, so they are set in a post callback after
 * layout, while the cell itself is added at once.
 */
package com.lanvelia.sign

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvelia.global.util.LogUtil
import com.module.gamevaluelibrary.data.AwardData
import com.module.library.utils.DensityUtil

class SignDayItemView(activity: Activity, parent: LinearLayout, mSignData: SignData, day: Int) {
    private var mView: View? = null
    var tvAmount: TextView? = null
    var viewFlag: View? = null
    var tvDay: TextView? = null

    /**
     * Returns the day with the largest amount, leaving out day 7. Because the comparison is
     * strict, ties keep the earlier day: amounts 10, 30, 30 for days 1 to 3 give 2. An empty list,
     * or amounts that are all 0 or less, give 1. A null amount or day throws because of !!.
     */
    private fun getMaxDay(data: List<AwardData>): Int {
        var max = 0f
        var day = 1
        data.forEach {
            if (it.day != 7 && it.amount!! > max) {
                max = it.amount!!
                day = it.day!!
            }
        }
        return day
    }

    init {
        val list = mSignData.ordinaryRewards
        getMaxDay(list)
        val margin = DensityUtil.dp2px(activity, 7f)


        mView = LayoutInflater.from(activity).inflate(
            if (day == 7) R.layout.view_sign_last_day_item else R.layout.view_sign_day_item,
            parent, false
        )
        // The parent stays hidden until the post callback has applied real widths.
        parent.visibility = View.INVISIBLE
        parent.post {
            parent.visibility = View.VISIBLE
            LogUtil.log("SignDayItemView","post: ${parent.getWidth()}")
            // Four cells and three gaps share the width. The division is integer division: with
            // width 700 and margin 21, itemWidth is 637/4 = 159, and lastWidth is 159*2+21 = 339,
            // which spans two cells and the gap between them.
            val itemWidth = (parent.width - 3 * margin) / 4
            val lastWidth = itemWidth * 2 + margin

            if (day in 1..6) {
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                // Days 4 and 7 get no end margin, so they are treated as the ends of rows.
                if (day != 4 && day != 7) {
                    params.setMarginEnd(margin)
                }
                mView!!.layoutParams = params
            } else if (day == 7) {
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(lastWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                mView!!.layoutParams = params
            }
        }

        if (day != 7) {
            // Position day-1 is read as that day's reward, so the list is taken as ordered by day.
            // A list with fewer than six entries throws for the higher days.
            val signAwardData = list[day - 1]
            tvAmount = mView!!.findViewById(R.id.tv_amount)
            viewFlag = mView!!.findViewById(R.id.view_flag)
            tvDay = mView!!.findViewById(R.id.tv_day)
            // The amount is truncated, not rounded, so 12.8 shows as "12".
            tvAmount!!.text = signAwardData.amount!!.toInt().toString()
            tvDay!!.text = String.format("%s天", day)
            // && binds tighter than ||. A day counts as signed if the user's count is past it, or
            // equals it and today is signed: with a count of 3 and today unsigned, days 1 and 2
            // are red and day 3 is plain.
            if (mSignData.day > day || mSignData.day == day && mSignData.isTodaySigned) {  // 签到了天数
                tvAmount!!.setTextColor(Color.parseColor("#FFFFFF"))
                tvDay!!.setTextColor(Color.parseColor("#FFFFFF"))
                mView!!.background = activity.getDrawable(R.drawable.bg_sign_day_item_red)
                viewFlag!!.background = activity.getDrawable(R.drawable.ic_sign_day_signed)
            } else {
                tvAmount!!.setTextColor(Color.parseColor("#333333"))
                tvDay!!.setTextColor(Color.parseColor("#333333"))
                mView!!.background = activity.getDrawable(R.drawable.bg_sign_day_item)
                viewFlag!!.background = activity.getDrawable(R.drawable.ic_sign_day_unsign)
            }
        } else {
            mView!!.background = activity.getDrawable(R.drawable.bg_sign_day_item)
        }
        // The cell is added straight away, and its layout params arrive later in the post
        // callback.
        parent.addView(mView)
    }
}
