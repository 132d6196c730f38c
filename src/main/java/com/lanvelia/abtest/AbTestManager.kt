package com.lanvelia.abtest

import com.lanvelia.global.sp.SpManager

object AbTestManager {

    /** Keeps the client plan code ("Plan-...") the server assigned. */
    @JvmStatic
    fun setUserCode(code: String) = SpManager.getInstance().putString("ab_user_code", code)
}
