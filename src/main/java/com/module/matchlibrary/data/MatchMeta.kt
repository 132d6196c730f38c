package com.module.matchlibrary.data

/**
 * 一期参赛记录：canGetAward 为 1 可领奖（凭 dbsUserId），finishFlag 0 未开始、1 进行中、2 已开奖
 */
class MatchMeta {
    var period: Int? = null
    var totalTargetPeopleCount: Int? = null
    var awardAmount: Int? = null
    var totalCoin: String? = null
    var canGetAward: Int = 0
    var finishFlag: Int = 0
    var dbsUserId: String? = null
}
