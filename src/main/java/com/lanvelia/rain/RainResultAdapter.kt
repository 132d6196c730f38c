/*
 * Shows a ranked list of users. setData replaces the whole list and redraws every row, and each
 * row's place comes from its position, so the order given is the ranking.
 */
package com.lanvelia.rain

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lanvelia.task.User

/**
 * The result ranking: place, avatar, name and the amount won.
 */
class RainResultAdapter : RecyclerView.Adapter<RainResultAdapter.Holder>() {
    /**
     * A copy of the caller's list, so later changes to that list show only after the next setData.
     */
    private val users = ArrayList<User>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.rank_num)
        val icon: ImageView = view.findViewById(R.id.user_icon)
        val name: TextView = view.findViewById(R.id.user_name)
        val award: TextView = view.findViewById(R.id.user_award)
    }

    fun setData(list: List<User>) {
        users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.rain_result_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        // Position 0 shows "1".
        holder.rank.text = (position + 1).toString()
        holder.name.text = user.name
        // The award is printed as its own text followed by 元, with no scaling.
        holder.award.text = "${user.award}元"
        // Glide ties the load to the view's lifecycle, and a new load into a recycled view
        // replaces the old one, so a row never keeps a stale avatar.
        Glide.with(holder.icon).load(user.icon).apply(RequestOptions.bitmapTransform(CircleCrop())).into(holder.icon)
    }

    override fun getItemCount() = users.size
}
