package com.lanvelia.notification

import android.widget.RemoteViews

/**
 * A candidate content of the ongoing notification: shown when its condition holds, and a tap
 * broadcasts its action with its title.
 */
abstract class NotificationEvent : NotificationContent {
    abstract fun getNotificationView(): RemoteViews?
    abstract fun isSatisfyCondition(): Boolean
    abstract fun getAction(): String
    abstract fun getTitle(): String

    override fun getContentView(): RemoteViews? = getNotificationView()

    override fun getTaskType(): String? = getTitle()
}
