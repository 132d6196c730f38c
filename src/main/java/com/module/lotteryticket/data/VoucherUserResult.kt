/*
 * A response carrying a nullable list of user names, itself under nullable data.
 */
package com.module.lotteryticket.data

import com.lanvelia.data.BasicResult

/**
 * 顶部滚动的中奖用户
 */
class VoucherUserResult : BasicResult() {
    var data: Data? = null

    class Data {
        var usernames: List<String>? = null
    }
}
