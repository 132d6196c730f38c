/*
 * Handles taps on a withdraw entry: a logged-out user is routed to the login screen, and a
 * logged-in user is routed to the exchange screen and a click event is reported.
 */
package com.module.idiomlibrary

import android.view.View
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.stat.StatReporter
import com.module.library.arounter.ARouterHelper

class WithdrawEntryClickListener : View.OnClickListener {

    companion object {

        /**
         * One shared listener that any number of views can use.
         */
        val instance = WithdrawEntryClickListener()

    }

    override fun onClick(v: View?) {
        if (!AccountManager.isLoggedIn()) {
            ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
        } else {
            ARouterHelper.navigate("/exchangeModule/exchangeModule/ExchangeActivity")
            StatReporter.getInstance()
                .onEvent("提现_提现入口_点击", "30078")
        }
    }

}
