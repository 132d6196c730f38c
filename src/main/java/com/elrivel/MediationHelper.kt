package com.elrivel

/**
 * 开屏广告展示时 AB 方案已加载，就把该广告的 ecpm 暂存在这里，交给 ABMediationActivity 上报
 */
object MediationHelper {
    var ecpm: Float? = null
}
