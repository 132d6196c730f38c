package com.module.gamevaluelibrary.data

/**
 * 签到：第 currentDay 天，awards 为七天奖励，remainingTimes 为今日剩余次数
 */
class SignInResult {
    var currentDay: Int = 0
    var remainingTimes: Int? = null
    var awards: List<AwardData>? = null
}
