/*
 * Keeps its own growing list of records: add appends a page and clear empties it. Each row is a
 * MatchRecordView built in code and filled for its position.
 */
package com.module.matchlibrary.record

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.module.matchlibrary.data.MatchMeta
import com.module.matchlibrary.widget.MatchRecordView

/**
 * 参赛记录列表；可领奖的一期，点状态交给 onClaim
 */
class MatchRecordAdapter(private val onClaim: (MatchMeta) -> Unit) : RecyclerView.Adapter<MatchRecordAdapter.ViewHolder>() {
    private val records = mutableListOf<MatchMeta>()

    class ViewHolder(val view: MatchRecordView) : RecyclerView.ViewHolder(view)

    fun add(list: List<MatchMeta>) {
        records.addAll(list)
        // Redraws the whole list rather than only the appended range.
        notifyDataSetChanged()
    }

    fun clear() {
        records.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = records.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = MatchRecordView(parent.context)
        // Set here because the view is built without a parent and would otherwise lack list layout
        // params.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val meta = records[position]
        holder.view.bindData(meta)
        // Rows that cannot be claimed get a null listener, which clears any listener left on a
        // recycled row that could be claimed.
        holder.view.setOnStatusClickListener(if (meta.canGetAward == 1) android.view.View.OnClickListener { onClaim(meta) } else null)
    }
}
