/*
 * Opens the exchange screen on tap and logs a withdraw-entry click. Users who are not logged in
 * are sent to the login screen instead, and no stat is sent for them.
 */
package com.module.homelibrary

import android.view.View
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.stat.StatReporter
import com.module.library.arounter.ARouterHelper

object WithdrawClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (AccountManager.isLoggedIn().not()) {
            ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
            return
        }
        // The stat is sent after navigation is requested, so it counts only logged-in taps.
        ARouterHelper.navigate("/exchangeModule/exchangeModule/ExchangeActivity")
        StatReporter.getInstance().onEvent("提现_提现入口_点击", "30078")
    }
}
