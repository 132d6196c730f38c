/*
 * Lists the daily tasks, one inflated row each with description, energy and an action label. It
 * keeps the description view of the online-time task so setOnlineDuration can rewrite that text.
 * Only a completed, unclaimed row is selected and gets a click listener that passes its index and
 * task on.
 */
package com.model.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.module.gamevaluelibrary.data.DailyTaskResult
import com.module.gamevaluelibrary.data.TaskGameCode

/**
 * 每日任务列表：每项显示说明、可得活跃度和按钮；已完成未领取的一项点击交给 OnItemClickListener
 */
class DailyTaskView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, task: DailyTaskResult)
    }

    private var listener: OnItemClickListener? = null
    private val list: LinearLayout
    private var onlineText: TextView? = null
    private var onlineDuration = 0L

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_daily_task, this, true)
        list = findViewById(R.id.daily_task_list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setData(tasks: List<DailyTaskResult>) {
        list.removeAllViews()
        // Cleared so that data without an online-time task no longer writes to a row from earlier
        // data.
        onlineText = null
        tasks.forEachIndexed { index, task ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_daily_task, list, false)
            val desc = row.findViewById<TextView>(R.id.daily_task_desc)
            desc.text = task.description
            row.findViewById<TextView>(R.id.daily_task_energy).text = "+${task.energy}活跃度"
            row.findViewById<TextView>(R.id.daily_task_action).apply {
                // Claimed wins over complete: claimed shows 已领取, complete but unclaimed shows 领取,
                // and anything else shows 去完成.
                text = if (task.claimed) "已领取" else if (task.complete) "领取" else "去完成"
                isSelected = task.complete && !task.claimed
                if (isSelected) setOnClickListener { listener?.onItemClick(index, task) }
            }
            if (task.gameCode == TaskGameCode.GameTotalTime.name) onlineText = desc
            list.addView(row)
        }
        showOnline()
    }

    /**
     * Online time in seconds, shown on the online-time task.
     */
    fun setOnlineDuration(duration: Long) {
        onlineDuration = duration
        showOnline()
    }

    private fun showOnline() {
        val text = onlineText ?: return
        // Cuts off the earlier （…） suffix before appending the new one, so repeated calls don't
        // stack. For example, 150 seconds shows 2 minutes, because the division truncates.
        val task = text.text.toString().substringBefore("（")
        text.text = "$task（已在线${onlineDuration / 60}分钟）"
    }
}
