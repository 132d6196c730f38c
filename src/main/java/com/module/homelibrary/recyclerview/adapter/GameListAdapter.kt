/*
 * Binds a list of GameData to fixed rows in a RecyclerView and passes row clicks to an optional
 * lambda. Assigning datas redraws the whole list. Each bind picks the bottom text, icon padding
 * and image source from the item's type, then sets the row height and padding from its position.
 * The first and last rows get extra height and edge padding.
 */
package com.module.homelibrary.recyclerview.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.util.ScreenUtil
import com.module.homelibrary.R
import com.module.homelibrary.recyclerview.data.GameData
import com.module.library.utils.DensityUtil

class GameListAdapter : RecyclerView.Adapter<GameListAdapter.GameListHolder>() {
    var datas = listOf<GameData>()
        set(value) {
            field = value
            // Any new list, even one equal to the old list, redraws every row because there is no
            // diff.
            notifyDataSetChanged()
        }

    var listener: ((GameListHolder, GameData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameListHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_game_list, parent, false)
        return GameListHolder(itemView)
    }

    override fun onBindViewHolder(holder: GameListHolder, position: Int) {
        val data = datas[position]

        // Glide is tied to the row's context, so image loads follow that context's lifecycle.
        val requestManager = Glide.with(holder.itemView.context)

        // 类型 1 和 2 显示不同的文案与图标
        when (data.type) {
            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tvBottom).text = "+10000"
                // Type 1 resets the icon padding to zero because a recycled holder may still carry
                // the 9dp inset that type 2 sets.
                holder.itemView.findViewById<ImageView>(R.id.ivIcon).setPadding(0, 0, 0, 0)

                requestManager.load(data.icon).into(holder.itemView.findViewById(R.id.ivIcon))
            }

            2 -> {
                holder.itemView.findViewById<TextView>(R.id.tvBottom).text = "领取"

                // Type 2 insets its icon by 9dp on every side and shows a white placeholder while
                // iconUrl loads.
                val i = ScreenUtil.dp2px(9F)
                holder.itemView.findViewById<ImageView>(R.id.ivIcon).setPadding(i, i, i, i)

                requestManager.load(data.iconUrl).placeholder(ColorDrawable(Color.WHITE)).into(holder.itemView.findViewById(R.id.ivIcon))
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = data.title
        holder.itemView.findViewById<TextView>(R.id.tvSubTitle).text = data.subTitle

        holder.itemView.setOnClickListener {
            // The lambda gets the holder and the item captured at bind time.
            listener?.invoke(holder, data)
        }

        val layoutParams = holder.itemView.layoutParams

        // A one-item list matches the 0 branch first, so its only row gets first-row styling. With
        // three items, positions 0, 1 and 2 get 85.5dp, 81dp and 96.5dp.
        when (position) {
            0 -> {
                layoutParams.height = DensityUtil.dip2px(GlobalApplication.application, 85.5F)
                holder.itemView.setPadding(0, DensityUtil.dip2px(GlobalApplication.application, 9F), 0, 0)
            }
            datas.size - 1 -> {
                layoutParams.height = DensityUtil.dip2px(GlobalApplication.application, 96.5F)
                holder.itemView.setPadding(0, 0, 0, DensityUtil.dip2px(GlobalApplication.application, 18F))
            }
            else -> {
                layoutParams.height = DensityUtil.dip2px(GlobalApplication.application, 81F)
                // Padding is cleared here because a recycled view may still hold edge padding from
                // a first or last position.
                holder.itemView.setPadding(0, 0, 0, 0)
            }
        }

        // The changed params are assigned back so that the new height is applied to the view.
        holder.itemView.layoutParams = layoutParams
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class GameListHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
