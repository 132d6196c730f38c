package com.lanvelia.balance

/**
 * The withdraw channel whose amount types are read.
 */
object BalanceConfig {
    fun getChannel(): String = WithdrawChannel.wechatName
}
