package com.module.gamevaluelibrary.data

/**
 * 额外宝箱：玩满 level 次可领 amount，taked 为 1 已领
 */
class PassAwardResult {
    var level: Int? = null
    var amount: Int? = null
    var taked: Int? = null
}
