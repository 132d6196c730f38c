/*
 * Builds a custom notification view that shows the user's current gold twice: as a coin count and
 * as a yuan amount. Tapping the view sends a broadcast carrying this event's action and title. The
 * event qualifies for selection only when NotificationSettings.isPassbookOpenable() and the box
 * task status are both true.
 */
package com.lanvelia.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.lanvelia.R
import com.lanvelia.balance.BalanceManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.manager.TaskStatusManager
import com.lanvelia.out.ActionNames

//在通知栏中展示宝箱
class StepUpdateNoticeEvent(val context: Context) : NotificationEvent() {

    /**
     * The view is rebuilt from BalanceManager on each call, so it shows the balance at build time.
     */
    override fun getNotificationView(): RemoteViews? {
        LogUtil.log("Notification", "开始构建宝箱通知View")
        //自定义布局
        val views = RemoteViews(context.packageName, R.layout.layout_step_notification)
        //设置点击通知的点击事件
        val intent = Intent(getAction())
        // Every rebuild uses request code 0 with FLAG_UPDATE_CURRENT. The existing PendingIntent
        // keeps its identity and only has its extras replaced.
        intent.putExtra("notification_title", getTitle())

        //当前金币数量
        val coin = BalanceManager.currentGold()
        //设置金币数量
        views.setCharSequence(R.id.money, "setText", "${exchangeCoin(coin)}金币")

        // 10000 coins count as one yuan, so a balance of 12345 displays as "1.23元".
        views.setCharSequence(R.id.money2, "setText", String.format("%.2f", (1.0f * coin / 10000f)) + "元")

        //点击通知时发送广播
        views.setOnClickPendingIntent(R.id.cl_notification, PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))

        LogUtil.log("Notification", "完成构建宝箱通知View")
        return views
    }

    //宝箱通知条件满足且宝箱功能打开
    override fun isSatisfyCondition(): Boolean {
        LogUtil.log("Notification", "宝箱通知条件满足：${NotificationSettings.isPassbookOpenable()}")
        LogUtil.log("Notification", "宝箱功能是否打开：${TaskStatusManager.taskStatusManager.boxTaskStatus}")
        // Returns true only when both flags are true; either one being false rejects the event.
        return NotificationSettings.isPassbookOpenable() && TaskStatusManager.taskStatusManager.boxTaskStatus
    }

    //宝箱通知的点击相应ACTION
    override fun getAction(): String = ActionNames.ACTION_BOX
    override fun getTitle(): String = "pearl"

    companion object {
        //格式化金币的显示形式
        private fun exchangeCoin(coin: Int): String {
            // Counts below 10000 are shown raw, for example 9999 becomes "9999". Larger counts are
            // shown in units of 万 with one decimal, for example 25000 becomes "2.5万". Rounding
            // means 99999 shows as "10.0万".
            return if (coin >= 10000) {
                String.format("%.1f", 1.0f * coin / 10000f) + "万"
            } else {
                coin.toString()
            }
        }
    }
}
