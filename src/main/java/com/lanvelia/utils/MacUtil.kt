package com.lanvelia.utils

import java.net.NetworkInterface

object MacUtil {

    /** MAC address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when it cannot be read. */
    fun getMacAddress(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList()
            ?.firstOrNull { it.name.equals("wlan0", true) }?.hardwareAddress
            ?.joinToString(":") { "%02x".format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }
}
