/*
 * Flattens the groups into rows: each group's header, followed by its files while the group is
 * expanded. Header boxes select or clear the whole group and file boxes a single file, and both
 * then call refresh, which runs onChange and redraws every row. Tapping a header flips its
 * expansion and rebuilds the rows.
 */
package com.module.fileclean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvelia.utils.MainHandler
import com.module.FileSizeUtils
import com.module.boost.R

/**
 * Group headers (tap to fold, box to select the whole group) with their files below; onChange runs
 * after every change of the selection.
 */
class GroupFileAdapter(private val groups: List<GroupFileData>, private val onChange: () -> Unit) :
    RecyclerView.Adapter<GroupFileAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView? = view.findViewById(R.id.file_icon)
        val name: TextView = view.findViewById(R.id.file_name)
        val size: TextView = view.findViewById(R.id.file_size)
        val check: CheckBox = view.findViewById(R.id.file_check)
    }

    // Each row is a group, or a file with its group.
    private val rows = ArrayList<Pair<GroupFileData, GroupFileData.FileItem?>>()

    init {
        buildRows()
    }

    private fun buildRows() {
        rows.clear()
        groups.forEach { group ->
            rows.add(Pair(group, null))
            if (group.isExpand) group.items.forEach { rows.add(Pair(group, it)) }
        }
    }

    /**
     * Adds extraSize to the file's measured size, for the file's own row and for its group's
     * total.
     */
    private fun size(item: GroupFileData.FileItem) = FileSizeUtils.calculateSize(item.file) + item.extraSize

    /**
     * Type 0 marks headers and type 1 marks files, and onCreateViewHolder picks the layout from
     * it.
     */
    override fun getItemViewType(position: Int) = if (rows[position].second == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(if (viewType == 0) R.layout.item_file_group else R.layout.item_file, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (group, item) = rows[position]
        // Detaches the recycled holder's old listener first, so setting isChecked below does not
        // fire it against this row's data.
        holder.check.setOnCheckedChangeListener(null)
        if (item == null) {
            holder.name.text = group.name
            holder.size.text = FileSizeUtils.formatSize(group.items.sumOf { size(it) })
            // Checked only when every file is selected, so an empty group shows unchecked.
            holder.check.isChecked = group.items.isNotEmpty() && group.items.all { it.isSelected }
            holder.check.setOnCheckedChangeListener { _, checked ->
                group.items.forEach { it.isSelected = checked }
                refresh()
            }
            holder.itemView.setOnClickListener {
                group.isExpand = !group.isExpand
                // Rows are rebuilt before notifying, because every position after this group
                // shifts.
                buildRows()
                notifyDataSetChanged()
            }
        } else {
            holder.icon?.setImageDrawable(item.icon)
            holder.name.text = item.name
            holder.size.text = FileSizeUtils.formatSize(size(item))
            holder.check.isChecked = item.isSelected
            holder.check.setOnCheckedChangeListener { _, checked ->
                item.isSelected = checked
                refresh()
            }
        }
    }

    private fun refresh() {
        // Posted, as the box that changed is being bound or laid out right now.
        onChange()
        MainHandler.scheduleDelayed { notifyDataSetChanged() }
    }

    override fun getItemCount() = rows.size
}
