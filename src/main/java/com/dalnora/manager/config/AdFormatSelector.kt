package com.dalnora.manager.config

object AdFormatSelector {
    private val counters = HashMap<String, Int>()

    /**
     * Round robin by the counts: with rewarded 2, video 1, ins 1 the sub-scene gets rewarded,
     * rewarded, video, ins, then again. Null when every count is 0.
     */
    @Synchronized
    fun selectMainScene(
        rewarded: Int, video: Int, ins: Int,
        rewardedSceneId: String, videoSceneId: String, insSceneId: String,
        isFallback: Boolean, subSceneId: String
    ): String? {
        val total = rewarded + video + ins
        if (total <= 0) {
            return null
        }
        // Sub-scenes that fall back to the default config share its turn.
        val key = if (isFallback) "默认配置" else subSceneId
        val turn = counters[key] ?: 0
        counters[key] = turn + 1
        val i = turn % total
        return when {
            i < rewarded -> rewardedSceneId
            i < rewarded + video -> videoSceneId
            else -> insSceneId
        }
    }
}
