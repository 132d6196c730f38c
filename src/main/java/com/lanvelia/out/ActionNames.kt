package com.lanvelia.out

/** Broadcast actions sent by taps on the ongoing notification. */
object ActionNames {
    const val ACTION_BOX = "com.lanvelia.action.BOX"
    const val ACTION_RANDOM_COIN = "com.lanvelia.action.RANDOM_COIN"
    const val ACTION_WELFARE_VOUCHER = "com.lanvelia.action.WELFARE_VOUCHER"
    const val ACTION_DEFAULT = "com.lanvelia.action.DEFAULT"
}
