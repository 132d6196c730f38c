package com.dalnora.model.ad.formats

import com.dalnora.manager.config.AdSceneManager
import com.dalnora.ui.splash.DefaultSplashActivity
import com.lanvelia.internal.InternalManager

/** The foreground splash: its sub-scene, its built-in placement and the activity showing it. */
object AdFormatRegistry {
    private const val DEFAULT_OPEN_AD_UNIT = "default_open"

    fun getSceneId() = AdSceneManager.getSplashSubScene(false)

    /** Scene under which the built-in splash placement is registered. */
    val AD_UNIT_KEY: String? get() = AdSceneManager.getSceneId(getSceneId())

    val errorCode: String get() = getSceneId()

    /** Ad unit of the built-in splash placement. */
    fun getAdSdkDefaultInfo(): String? = DEFAULT_OPEN_AD_UNIT

    /** The host's hot-start splash, else the default one. */
    fun getSplashClass(): Class<*>? = InternalManager.getInstance().options?.splashFrontActivityClass ?: DefaultSplashActivity::class.java
}
