/*
 * Binds a fixed array of info entries to rows of title, description and an optional hint, one row
 * per element.
 */
package com.module.accountcheck.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.module.accountcheck.R
import com.module.accountcheck.data.InfoData

class InfoListAdapter(private val infoArray: Array<InfoData>) : RecyclerView.Adapter<InfoListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.account_info_title)
        val desc: TextView = view.findViewById(R.id.account_info_desc)
        val hint: View = view.findViewById(R.id.account_info_hint)
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_info, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = infoArray[position]
        holder.title.text = info.title
        holder.desc.text = info.desc
        // Uses GONE rather than INVISIBLE, so a row without the hint takes no space for it.
        holder.hint.visibility = if (info.showBottomHint) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = infoArray.size
}
