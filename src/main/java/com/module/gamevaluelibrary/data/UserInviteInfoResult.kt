/*
 * Mutable response; the code and link sit in data.invitation, and each level may be null.
 */
package com.module.gamevaluelibrary.data

import com.lanvelia.data.BasicResult

/**
 * 我的邀请码与分享链接
 */
class UserInviteInfoResult : BasicResult() {
    var data: Data? = null

    class Data {
        var invitation: Invitation? = null
    }

    class Invitation {
        var inviteCode: String? = null
        var inviteLink: String? = null
    }
}
