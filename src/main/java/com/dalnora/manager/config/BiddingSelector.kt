package com.dalnora.manager.config

import com.dalnora.manager.ark.ArkManager
import com.dalnora.model.ad.load.cache.AdCacheManager

object BiddingSelector {
    /** Among the formats with a count, the scene whose cached ad bids highest; null if none is cached. */
    fun selectMainScene(side: Boolean, realTime: Boolean, rewarded: Int, video: Int, ins: Int): String? =
        listOf("rvideo" to rewarded, "full_video" to video, "ins" to ins)
            .filter { it.second > 0 }
            .map { AdSceneManager.spliceSceneId(it.first, side, realTime) }
            .mapNotNull { scene -> AdCacheManager.cache[ArkManager.getAdUnitId(scene)]?.let { scene to it.getPrice() } }
            .maxByOrNull { it.second }?.first
}
