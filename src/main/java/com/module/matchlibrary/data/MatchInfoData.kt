/*
 * Plain summary counters, each starting at 0.
 */
package com.module.matchlibrary.data

/**
 * 参赛汇总：参赛期数、达标期数、累计奖励金币
 */
class MatchInfoData {
    var joinCount: Int = 0
    var finishCount: Int = 0
    var totalAward: Int = 0
}
