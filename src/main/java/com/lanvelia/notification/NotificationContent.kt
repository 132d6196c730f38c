package com.lanvelia.notification

import android.widget.RemoteViews

/** What the ongoing notification shows. */
interface NotificationContent {
    fun getContentView(): RemoteViews?
    fun getTaskType(): String?
}
