/*
 * Binds installed package entries to rows showing the app icon and label, both loaded through the
 * package manager at bind time. getAppList returns the adapter's own list, so changes a caller
 * makes to it appear once the adapter is notified.
 */
package com.module.boost

import android.content.Context
import android.content.pm.PackageInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of the apps found running in the background: icon and name.
 */
class AppListAdapter(private val context: Context, private val appList: ArrayList<PackageInfo>) :
    RecyclerView.Adapter<AppListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.app_icon)
        val name: TextView = view.findViewById(R.id.app_name)
    }

    fun getAppList(): MutableList<PackageInfo> = appList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_boost_app, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val appInfo = appList[position].applicationInfo
        // The icon and label are loaded again on every bind.
        holder.icon.setImageDrawable(appInfo.loadIcon(context.packageManager))
        holder.name.text = appInfo.loadLabel(context.packageManager)
    }

    override fun getItemCount() = appList.size
}
