/*
 * Binds a list of TitleCountItem rows into item_privacy_check views, turning each item's count
 * into a status text and a text color. setData swaps the whole list and redraws every row.
 */
package com.module.privacycheck.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.module.privacycheck.R
import com.module.privacycheck.data.TitleCountItem

/**
 * Risk rows; count 0 is still being checked, 1 is safe, 2 is at risk.
 */
class PrivacyCheckAdapter : RecyclerView.Adapter<PrivacyCheckAdapter.Holder>() {

    private var data: List<TitleCountItem> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.privacy_item_title)
        val secondTitle: TextView = view.findViewById(R.id.privacy_item_second_title)
        val state: TextView = view.findViewById(R.id.privacy_item_state)
    }

    /**
     * Keeps the caller's list itself, so later edits to it show up only after another notify call.
     */
    fun setData(list: ArrayList<TitleCountItem>) {
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_privacy_check, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.title.text = item.title
        holder.secondTitle.text = item.secondTitle
        // Values other than 0 and 1, such as 3, also read as at risk.
        holder.state.text = when (item.count) {
            0 -> "检测中"
            1 -> "安全"
            else -> "有风险"
        }
        // Only count 2 takes the first color; counts 0 and 1 take the second.
        holder.state.setTextColor(if (item.count == 2) 0xFFFF4D4F.toInt() else 0xFF05C096.toInt())
    }

    override fun getItemCount() = data.size
}
