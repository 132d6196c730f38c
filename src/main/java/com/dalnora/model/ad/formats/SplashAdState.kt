package com.dalnora.model.ad.formats

import com.synovan.MediationAd

object SplashAdState {
    /** Splash kept for when the cache has none; used once. */
    var fallbackAd: MediationAd? = null
    var isForeground = false
}
