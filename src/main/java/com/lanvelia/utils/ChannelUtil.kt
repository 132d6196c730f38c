package com.lanvelia.utils

import android.content.Context
import com.meituan.android.walle.WalleChannelReader

object ChannelUtil {

    /** Channel written into the apk by walle, or "default" when the apk carries none. */
    @JvmStatic
    fun getChannelName(context: Context): String = WalleChannelReader.getChannel(context, "default") ?: "default"
}
