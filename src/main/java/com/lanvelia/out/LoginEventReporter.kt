package com.lanvelia.out

import com.lanvelia.data.LoginResult
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam

object LoginEventReporter {

    /** Reports a visitor sign-in with the user's active day. */
    fun reportLogin(data: LoginResult.LoginData?) {
        JsonStatReporter.getInstance().onEventWithParams("login_success", StatParam("active_day", data?.activeDay ?: 0))
    }
}
