package com.dalnora.model.ad.load.cache

import com.synovan.MediationAd
import java.util.Collections

/** Loaded ads by ad unit id, until shown. */
object AdCacheManager {
    val cache: MutableMap<String?, MediationAd?> = Collections.synchronizedMap(HashMap())
}
