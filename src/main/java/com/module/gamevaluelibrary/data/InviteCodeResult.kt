/*
 * Mutable response; data and its awards list may both be null.
 */
package com.module.gamevaluelibrary.data

import com.lanvelia.data.BasicResult

/**
 * 邀请奖励 / 填写邀请码的应答
 */
class InviteCodeResult : BasicResult() {
    var data: Data? = null

    class Data {
        var awards: List<AwardData>? = null
    }
}
