/*
 * Maps each broadcast's action to an ARouter route: the welfare-voucher action opens the
 * lottery-ticket page with from set to notification, and any other action opens the main page.
 */
package com.elrivel.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanvelia.out.ActionNames
import com.module.library.arounter.ARouterHelper

/**
 * 常驻通知的点击：福利券打开福利券页，宝箱、随机金币和其他打开首页
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ActionNames.ACTION_WELFARE_VOUCHER ->
                ARouterHelper.navigateWithString("/lotteryticket/lotteryticket/LotteryTicketActivity", "from", "notification")
            else -> ARouterHelper.navigate("/main/main/MainActivity")
        }
    }
}
