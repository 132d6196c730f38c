/*
 * Singleton click listener that routes to the exchange screen and then reports a click statistic,
 * with no login check.
 */
package com.module.scratchlibrary

import android.view.View
import com.lanvelia.stat.StatReporter
import com.module.library.arounter.ARouterHelper

object ExchangeEntryClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        ARouterHelper.navigate("/exchangeModule/exchangeModule/ExchangeActivity")

        StatReporter.getInstance().onEvent("提现_提现入口_点击", "30078")
    }
}
