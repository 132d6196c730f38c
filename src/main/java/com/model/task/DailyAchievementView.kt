/*
 * Shows the day's activity energy against a row of award boxes. setData inflates one box per award
 * and stores the total, and setProgress adds the energy of a finished task. Both end in
 * showProgress, which scales the bar and marks each box whose threshold is reached as selected. A
 * box click reaches the listener only once energy meets that box's needEnergy.
 */
package com.model.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.module.gamevaluelibrary.data.BoxAwardsResult

/**
 * 每日活跃度：进度条和三档宝箱，活跃度达到的宝箱可以点击领取
 */
class DailyAchievementView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(index: Int, award: BoxAwardsResult)
    }

    private var listener: OnItemClickListener? = null
    private val progressBar: ProgressBar
    private val energyText: TextView
    private val boxes: LinearLayout
    private var awards: List<BoxAwardsResult> = emptyList()
    private var energy = 0

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_daily_achievement, this, true)
        progressBar = findViewById(R.id.achievement_progress)
        energyText = findViewById(R.id.achievement_energy)
        boxes = findViewById(R.id.achievement_boxes)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setData(awards: List<BoxAwardsResult>, totalEnergy: Int) {
        this.awards = awards
        energy = totalEnergy
        boxes.removeAllViews()
        awards.forEachIndexed { index, award ->
            val box = LayoutInflater.from(context).inflate(R.layout.item_daily_achievement, boxes, false) as TextView
            box.text = "${award.needEnergy}活跃度\n${award.award?.amount ?: 0}元"
            // Reads energy when the click happens, so a box unlocked later by setProgress becomes
            // clickable without rebuilding.
            box.setOnClickListener {
                if (energy >= award.needEnergy) listener?.onItemClick(index, award)
            }
            boxes.addView(box)
        }
        showProgress()
    }

    /**
     * Adds the energy a finished task earned.
     */
    fun setProgress(gained: Int) {
        energy += gained
        showProgress()
    }

    private fun showProgress() {
        // The bar maximum is the highest needEnergy, at least 1, and 1 with no awards. For
        // example, thresholds 30, 60 and 100 with energy 45 fill 45 of 100.
        progressBar.max = awards.maxOfOrNull { it.needEnergy }?.coerceAtLeast(1) ?: 1
        progressBar.progress = energy
        energyText.text = "今日活跃度：$energy"
        for (i in 0 until boxes.childCount) {
            // Box i matches awards[i] because setData adds the boxes in award order.
            boxes.getChildAt(i).isSelected = energy >= awards[i].needEnergy
        }
    }
}
