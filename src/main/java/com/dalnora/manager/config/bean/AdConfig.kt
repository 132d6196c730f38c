package com.dalnora.manager.config.bean

/** Mixing config of a sub-scene: how many rewarded, full-video and insertion ads to rotate. */
class AdConfig(
    val rewarded: Int,
    val video: Int,
    val ins: Int,
    val bidding: Boolean,
    val isFallback: Boolean
) {
    val adFormats: List<String>
        get() = listOfNotNull(
            "rvideo".takeIf { rewarded > 0 },
            "full_video".takeIf { video > 0 },
            "ins".takeIf { ins > 0 }
        )
}
