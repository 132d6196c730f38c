/*
 * Reads the active network from the connectivity service; a null context or no active network both
 * count as not connected. The second check also needs the network type to be Wi‑Fi or mobile, so
 * any other type returns false.
 */
package com.module.library.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    private fun activeNetwork(context: Context?) =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    fun isNetworkAvailable(context: Context?) = activeNetwork(context)?.isConnected == true

    fun isWifiOrMobileConnected(context: Context?): Boolean {
        val info = activeNetwork(context) ?: return false
        return info.isConnected &&
            (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE)
    }
}
