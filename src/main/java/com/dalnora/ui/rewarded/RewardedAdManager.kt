package com.dalnora.ui.rewarded

import com.base.custom.Ad
import java.util.concurrent.ConcurrentHashMap

object RewardedAdManager {
    /** Full-screen ads on screen, by placement id. */
    val sessionHolder = ConcurrentHashMap<String, Ad>()
}
