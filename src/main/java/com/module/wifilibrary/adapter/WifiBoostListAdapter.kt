/*
 * Shows WifiBoostData rows with an icon, a title and a state label, looked up by the row's second
 * value in the labels array given at construction. refresh swaps in the caller's list and redraws
 * all rows.
 */
package com.module.wifilibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.module.wifilibrary.R
import com.module.wifilibrary.data.WifiBoostData

/**
 * Each row's state is shown with the label at its index (0, 1 and 2 by default).
 */
class WifiBoostListAdapter(private val labels: Array<String> = arrayOf("待优化", "优化中", "已优化")) :
    RecyclerView.Adapter<WifiBoostListAdapter.Holder>() {

    /**
     * Holds the caller's list, so in-place edits to its rows show after a notify call.
     */
    private var list: List<WifiBoostData> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.wifi_boost_item_icon)
        val title: TextView = view.findViewById(R.id.wifi_boost_item_title)
        val state: TextView = view.findViewById(R.id.wifi_boost_item_state)
    }

    fun refresh(data: ArrayList<WifiBoostData>) {
        list = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_boost, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.icon.setImageResource(item.icon)
        holder.title.text = item.title
        // Out-of-range states are clamped: with the default labels, 5 shows the third label and -1
        // the first.
        holder.state.text = labels[item.second.coerceIn(0, labels.size - 1)]
    }

    override fun getItemCount() = list.size
}
