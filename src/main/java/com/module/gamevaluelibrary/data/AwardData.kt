/*
 * Mutable holder for one reward; awardType and showType default to 0, every other field may be
 * null.
 */
package com.module.gamevaluelibrary.data

/**
 * 一项奖励：金币数 amount，转盘上的 awardType（0 金币）、showType 与价值 worth
 */
class AwardData {
    var id: String? = null
    var rewardId: Int? = null
    var awardType: Int = 0
    var showType: Int = 0
    var title: String? = null
    var amount: Float? = null
    var worth: Float? = null
    var day: Int? = null
}
