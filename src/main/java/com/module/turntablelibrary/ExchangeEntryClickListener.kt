/*
 * Singleton click listener that sends logged-out users to the login screen and stops there.
 * Logged-in users go to the exchange screen, and a click statistic is reported.
 */
package com.module.turntablelibrary

import android.view.View
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.stat.StatReporter
import com.module.library.arounter.ARouterHelper

object ExchangeEntryClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!AccountManager.isLoggedIn()) {
            ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
            return
        }

        ARouterHelper.navigate("/exchangeModule/exchangeModule/ExchangeActivity")

        StatReporter.getInstance().onEvent("提现_提现入口_点击", "30078")
    }
}
