/*
 * Turns a product sub-scene id into the main ad scene id to request, and reports which ad formats
 * should be preloaded. Per-scene JSON configs are read from CacheConfigManager under a side key or
 * an in key, falling back to a default entry, and are parsed into AdConfig. getSceneId derives
 * side, real-time and preload flags from the sub-scene prefixes and resolves native, open and
 * preload ids directly. For other sub-scenes it lets BiddingSelector or AdFormatSelector choose
 * among video, interstitial and rewarded ids built by spliceSceneId. When no config or no choice
 * exists, it returns the first scene ArkManager knows, or the full-video id if none is known.
 */
package com.dalnora.manager.config

import com.base.utils.LogUtil
import com.dalnora.manager.ark.AdsBusiness
import com.dalnora.manager.ark.ArkManager
import com.dalnora.manager.config.bean.AdConfig
import com.google.gson.Gson
import org.json.JSONObject

/**
 * desc   : 场景管理，处理混用配置
 */
object AdSceneManager {

    private const val KEY_SIDE_AD_CONFIG = "side_ad_config"
    private const val KEY_IN_AD_CONFIG = "in_ad_config"
    /**
     * Name of the entry used when a sub-scene has no entry of its own; it is looked up under the
     * same side or in key.
     */
    private const val KEY_DEFAULT_CONFIG = "默认配置"
    private const val FLAG_SIDE = "side_"
    private const val FLAG_REAL_TIME = "实时_"
    private const val FLAG_PRELOAD = "预加载_"

    // 获取配置
    private fun getAdConfig(subSceneId: String, side: Boolean): AdConfig? {

        // 旁路区分配置
        val configKey = if (side) KEY_SIDE_AD_CONFIG else KEY_IN_AD_CONFIG
        // 配置
        var config: String?
        // 兜底逻辑
        var isFallback = false
        // 根据子场景获取对应配置
        config = CacheConfigManager.getVariable(configKey, subSceneId)

        // 子场景无配置，再查一遍默认配置
        if (config.isNullOrEmpty()) {
            // The default entry is tried next, and isFallback is carried into AdConfig and later
            // passed to AdFormatSelector by getSceneId.
            config = CacheConfigManager.getVariable(configKey, KEY_DEFAULT_CONFIG)
            isFallback = true
        }

        if (config.isNullOrEmpty()) {
            return null
        }

        // config is non-empty here, and JSONObject throws JSONException if it is not valid JSON.
        // Missing counts read as 0 through optInt, and bidding is on only when the field equals 1,
        // so a missing field or a value of 2 both mean no bidding.
        val jsonObj = JSONObject(config)
        val rewardedSum = jsonObj.optInt("rewarded")
        val videoSum = jsonObj.optInt("video")
        val insSum = jsonObj.optInt("ins")
        val bidding = jsonObj.optInt("bidding") == 1

        return AdConfig(rewardedSum, videoSum, insSum, bidding, isFallback)
    }

    /**
     * 获取广告后缀
     * @param adFormats 广告形式
     */
    private fun getAdSuffix(adFormats: String?): String {
        // Maps a format to the suffix used in scene names. Unknown or null formats give an empty
        // suffix, so spliceSceneId would then return just its prefix, e.g. "通用".
        when (adFormats) {
            "native" -> {
                return "_原生"
            }

            "rvideo" -> {
                return "_激励"
            }

            "full_video" -> {
                return "_视频"
            }

            "ins" -> {
                return "_插屏"
            }

            "open" -> {
                return "_开屏"
            }

            else -> {
                return ""
            }
        }
    }

    /**
     * 获取竞价列表
     * @param subSceneId 场景id
     * @param side 是否旁路
     * @param adFormats 广告形式
     */
    fun getBiddingList(subSceneId: String?, side: Boolean?, adFormats: String): List<String> {
        // Only interstitial, rewarded and full-video requests can bid. Native, open, a null scene
        // or a null side flag all yield an empty list, as do a missing config and a config with
        // bidding off.
        if (subSceneId != null && side != null && (adFormats == "ins" || adFormats == "rvideo" || adFormats == "full_video")) {
            getAdConfig(subSceneId, side)?.let { adConfig ->
                if (adConfig.bidding) {
                    return adConfig.adFormats
                } else {
                    return emptyList()
                }
            }
                ?: return emptyList()
        }
        return emptyList()
    }

    /**
     * 预加载监听
     * @param callback
     */
    fun setPreloadAdFormatsListener(callback: (List<String>) -> Unit) {
        // The list is built only once the cache is ready, and the callback is invoked from inside
        // that block.
        CacheConfigManager.runWhenReady {
            val list = ArrayList<String>()
            // Native and open are always preloaded, whatever the config says.
            list.add("native")
            list.add("open")

            //旁路
            val sideMap = CacheConfigManager.getVariables(KEY_SIDE_AD_CONFIG)
            // Every side entry, the default one included, adds a format as soon as any entry has a
            // positive count for it, and contains() stops duplicates. For example, entries
            // {rewarded:2} and then {ins:1,rewarded:1} add rvideo, then ins.
            for ((key, value) in sideMap) {
                val jsonObj = JSONObject(value)
                val rewardedSum = jsonObj.optInt("rewarded")
                val videoSum = jsonObj.optInt("video")
                val insSum = jsonObj.optInt("ins")
                if (rewardedSum > 0 && !list.contains("rvideo")) {
                    list.add("rvideo")
                }
                if (videoSum > 0 && !list.contains("full_video")) {
                    list.add("full_video")
                }
                if (insSum > 0 && !list.contains("ins")) {
                    list.add("ins")
                }
            }

            //主边
            val mainMap = CacheConfigManager.getVariables(KEY_IN_AD_CONFIG)
            // Main entries are scanned the same way, so a format enabled on either path gets
            // preloaded.
            for ((key, value) in mainMap) {
                val jsonObj = JSONObject(value)
                val rewardedSum = jsonObj.optInt("rewarded")
                val videoSum = jsonObj.optInt("video")
                val insSum = jsonObj.optInt("ins")
                if (rewardedSum > 0 && !list.contains("rvideo")) {
                    list.add("rvideo")
                }
                if (videoSum > 0 && !list.contains("full_video")) {
                    list.add("full_video")
                }
                if (insSum > 0 && !list.contains("ins")) {
                    list.add("ins")
                }
            }

            callback.invoke(list)
        }
    }

    /**
     * 获取某个场景下，广告混用的日志
     * @param subSceneId 场景id
     */
    fun getErrorMsg(subSceneId: String?): String {
        return if (subSceneId.isNullOrBlank()) {
            "场景为空，请检查产品传入是否正确"
        } else {
            "【$subSceneId】对应的主场景获取失败"
        }
    }

    /**
     * 根据广告类型，获取预加载子场景
     * @param adFormats 广告形式
     */
    fun getPreloadSubScene(adFormats: String): String {
        // For example, "ins" gives "预加载_插屏", which getSceneId recognises by its preload prefix and
        // maps back to itself.
        return "预加载" + getAdSuffix(adFormats)
    }

    /**
     * Returns null for a null or blank sub-scene; every other input yields a non-null main scene
     * id.
     */
    fun getSceneId(subSceneId: String?): String? {

        if (subSceneId.isNullOrBlank()) {
            return null
        }
        val isSide = subSceneId.startsWith(FLAG_SIDE)
        // Real-time is tested after every "side_" is removed, so both "实时_x" and "side_实时_x"
        // count. isPreload here uses startsWith, while isPreload() below uses contains.
        val isCurrentTime = subSceneId.replace(FLAG_SIDE, "").startsWith(FLAG_REAL_TIME)
        val isPreload = subSceneId.startsWith(FLAG_PRELOAD)

        // Native and open sub-scenes map straight to their main id without reading any config.
        // Preload ids map only for ins, full_video and rvideo, checked in that order; e.g.
        // "预加载_激励" yields spliceSceneId("rvideo", ..., true) = "预加载_激励".
        if (subSceneId.contains(getAdSuffix("native"))) {
            return spliceSceneId("native", isSide, isCurrentTime, isPreload)
        } else if (subSceneId.contains(getAdSuffix("open"))) {
            return spliceSceneId("open", isSide, isCurrentTime, isPreload)
        } else if(isPreload && subSceneId.contains(getAdSuffix("ins"))) {
            return spliceSceneId("ins", isSide, isCurrentTime, isPreload)
        } else if(isPreload && subSceneId.contains(getAdSuffix("full_video"))) {
            return spliceSceneId("full_video", isSide, isCurrentTime, isPreload)
        } else if(isPreload && subSceneId.contains(getAdSuffix("rvideo"))) {
            return spliceSceneId("rvideo", isSide, isCurrentTime, isPreload)
        }

        // 激励视频
        val videoSceneId = spliceSceneId("rvideo", isSide, isCurrentTime)
        // 视频
        val fullVideoSceneId = spliceSceneId("full_video", isSide, isCurrentTime)
        // 插屏
        val insSceneId = spliceSceneId("ins", isSide, isCurrentTime)

        // 根据场景id，获取配置
        val config = getAdConfig(subSceneId, isSide)
        // Without a config, the default id is returned after logging. For example, sub-scene
        // "side_实时_x" gives candidates "实时_side_激励", "实时_side_视频" and "实时_side_插屏", while a
        // non-side "实时_x" gives "通用_激励" and so on, because realTime only matters on the side path.
        if (config == null) {
            LogUtil.e(Throwable("使用广告混用 --> 广告配置获取失败，请检查配置(严重问题，测试人员注意跟进)"))
            return getDefaultSceneId(fullVideoSceneId, insSceneId, videoSceneId, isSide, isCurrentTime)
        } else {
            LogUtil.i("使用广告混用 --> 场景：$subSceneId --> 配置：${Gson().toJson(config)}")
        }

        // 找到的视频/插屏场景id
        val sceneId = getDefaultSceneId(fullVideoSceneId, insSceneId, videoSceneId, isSide, isCurrentTime)

        // Bidding chooses from the counts alone, while the round-robin path also gets the built
        // ids, the fallback flag and the sub-scene. In both cases a null choice falls back to
        // sceneId.
        if (config.bidding) {
            // 使用竞价，选择视频、插屏
            val chooseSceneId = BiddingSelector.selectMainScene(
                isSide, isCurrentTime,
                config.rewarded,
                config.video,
                config.ins
            )
            if (chooseSceneId == null) {
                LogUtil.i("使用广告竞价 --> 选择主场景：${sceneId}")
                return sceneId
            } else {
                LogUtil.i("使用广告竞价 --> 选择主场景：${chooseSceneId}")
                return chooseSceneId
            }

        } else {
            // 不使用竞价，选择视频、插屏、激励视频
            // 按照配置，轮播，选择对应的主场景id
            val chooseSceneId = AdFormatSelector.selectMainScene(
                config.rewarded,
                config.video,
                config.ins,
                videoSceneId,
                fullVideoSceneId,
                insSceneId,
                config.isFallback,
                subSceneId
            )
            if (chooseSceneId == null) {
                LogUtil.i("使用广告轮播 --> 选择主场景：${sceneId}")
                LogUtil.e(Throwable("使用广告轮播，广告配置获取失败，请检查配置(严重问题，测试人员注意跟进)"))
                return sceneId
            } else {
                LogUtil.i("使用广告轮播 --> 选择主场景：${chooseSceneId}")
                return chooseSceneId
            }
        }
    }

    /**
     * 判断当前场景，是否是预加载
     * @param sceneId 场景id
     */
    fun isPreload(sceneId: String?): Boolean {
        // Matches the preload prefix anywhere in the id, not only at its start.
        return sceneId != null && sceneId.contains(FLAG_PRELOAD)
    }

    /**
     * 判断当前场景，是否是实时
     * @param sceneId 场景id
     */
    fun isRealTime(sceneId: String?): Boolean {
        return sceneId != null && sceneId.startsWith(FLAG_REAL_TIME)
    }

    /**
     * 判断当前场景，是否是旁路
     * @param sceneId 场景id
     */
    fun isSide(sceneId: String?): Boolean {
        // Requires an underscore before "side_", so it matches built ids such as "通用_side_插屏"; a
        // sub-scene that starts with "side_" does not match.
        return sceneId != null && sceneId.contains("_$FLAG_SIDE")
    }

    /**
     * 根据开屏启动，获取开屏子场景
     * @param launch 是否启动
     */
    fun getSplashSubScene(launch: Boolean): String {
        val sceneName = if (launch) {
            "启动"
        } else {
            "切前台"
        }
        // For example, launch true gives "启动_开屏" and false gives "切前台_开屏".
        return sceneName + getAdSuffix("open")
    }

    fun spliceSceneId(
        adFormats: String,
        side: Boolean,
        realTime: Boolean,
        preload: Boolean? = false
    ): String {
        val adSuffix = getAdSuffix(adFormats)
        var scenePrefixName = ""
        // Preload ignores side and realTime: any format gives "预加载" followed by its suffix.
        if (preload == true) {
            return "预加载${adSuffix}"
        } else {
            // Real-time only changes the prefix on the side path: side plus real-time gives
            // "实时_side", side alone gives "通用_side", and non-side always gives "通用".
            scenePrefixName = if (side) {
                if (realTime) {
                    "实时_side"
                } else {
                    "通用_side"
                }
            } else {
                "通用"
            }
        }
        return "${scenePrefixName}${adSuffix}"
    }

    /**
     * 尝试获取视频、插屏场景id（当前找到视频优先
     */
    private fun getDefaultSceneId(videoSceneId: String, insSceneId: String, rewardedSceneId: String, side: Boolean, realTime: Boolean): String {
        var sceneIdAd: AdsBusiness? = null
        // Candidates are tried in full-video, interstitial, rewarded order, since the caller
        // passes the full-video id as videoSceneId. The result is rebuilt from the found
        // business's adFormat; if nothing is registered or it has no format, the full-video id is
        // returned.
        sceneIdAd = ArkManager.getAdBusiness(videoSceneId) //优先看有没有视频场景id
        if (sceneIdAd == null) {
            sceneIdAd = ArkManager.getAdBusiness(insSceneId)  //再看有没有插屏场景id
        }
        if (sceneIdAd == null) {
            sceneIdAd = ArkManager.getAdBusiness(rewardedSceneId) //最后看有没有激励场景id
        }
        return sceneIdAd?.adFormat?.let { spliceSceneId(it, side, realTime) } ?: videoSceneId
    }

    fun getErrorMsg(sceneId: String?, subSceneId: String?): String {
        // Builds a message showing the sub-scene to scene mapping and asking for sceneId to be
        // configured in Ark.
        return "【$subSceneId】->【$sceneId】，方舟需要配置【$sceneId】"
    }
}
