package com.lanvelia.out

import android.app.Application
import android.content.Context
import com.lanvelia.ad.AdManager2
import com.lanvelia.global.config.GlobalConfig
import com.lanvelia.global.sp.SpManager
import com.lanvelia.internal.InternalManager
import com.lanvelia.service.NotificationService

/**
 * Entry of the core: init keeps the host's options and callback, starts the ad layer with its
 * foreground tracking, and the ongoing notification while it is enabled.
 */
object MoneySdk {
    private const val KEY_NOTIFICATION = "key_enable_notification"

    @JvmStatic
    fun init(application: Application, callback: SdkCallback?, options: SdkOptions) {
        InternalManager.getInstance().init(application, callback, options)
        GlobalConfig.appId = options.appId ?: GlobalConfig.appId
        GlobalConfig.acVersion = options.acVersion ?: GlobalConfig.acVersion
        GlobalConfig.debugMode = options.isInDebugMode
        AdManager2.init(application, null, true)
        AdManager2.start()
        if (isEnableNotification()) {
            notificationServiceStart(application)
        }
    }

    @JvmStatic
    fun destroy() {
        AdManager2.getAdManager()?.unregisterCallbacks()
    }

    @JvmStatic
    fun getChannel(): String = InternalManager.getInstance().options?.channel ?: ""

    /** The ongoing notification is on until the user turns it off in the settings. */
    @JvmStatic
    fun isEnableNotification(): Boolean = SpManager.getInstance().getBoolean(KEY_NOTIFICATION, true)

    @JvmStatic
    fun enableNotification(enable: Boolean) = SpManager.getInstance().putBoolean(KEY_NOTIFICATION, enable)

    @JvmStatic
    fun notificationServiceStart(context: Context) = NotificationService.start(context)

    @JvmStatic
    fun notificationServiceStop(context: Context) = NotificationService.stop(context)
}
