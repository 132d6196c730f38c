package com.lanvelia.utils

import android.content.Context
import android.net.ConnectivityManager

object DeviceUtil {

    /** The advertising id (oaid): no provider is bundled, so it is empty. */
    @JvmStatic
    fun getOaid(): String = ""

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
