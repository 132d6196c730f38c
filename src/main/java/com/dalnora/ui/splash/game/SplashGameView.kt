package com.dalnora.ui.splash.game

import android.app.Activity
import com.dalnora.model.ad.formats.SplashAd

/** Splash handling for game hosts: preload while playing, show on return. */
object SplashGameView {
    fun loadGameSplash(activity: Activity, onLoaded: (() -> Unit)?) {
        SplashAd.preloadSplashAd(activity)
        onLoaded?.invoke()
    }

    fun showFrontGameSplash(activity: Activity, onShown: () -> Unit) {
        SplashAd.showSplashAd(activity)
        onShown()
    }
}
