/*
 * Keeps one process-wide list of notification events, in priority order, and picks the event that
 * drives the notification bar. initEvents fills the list once. selectEvent walks the list in
 * insertion order, so an earlier entry wins. refreshNotificationBar starts NotificationService
 * with the application context.
 */
package com.lanvelia.notification

import android.annotation.SuppressLint
import android.content.Context
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.util.LogUtil
import com.lanvelia.service.NotificationService
import java.util.LinkedList

@SuppressLint("StaticFieldLeak")
object NotificationEventManager {

    private var initialized: Boolean = false   //判断是否初始化过
    /**
     * Fetched once, when the object is first accessed, and held for the life of the process.
     */
    private val appContext: Context = GlobalApplication.getApplication()
    private val events = LinkedList<NotificationEvent>()    //自定义通知内容事件的列表

    fun initEvents() {
        // The guard turns repeat calls into no-ops, so the event is never added twice.
        if (!initialized) {
            LogUtil.log("Notification", "初始化通知事件的优先级列表")
            events.add(StepUpdateNoticeEvent(appContext))
            initialized = true
        }
    }

    fun onEvent(delaySeconds: Int) {
    }

    val isInitialized: Boolean
        get() = initialized

    //从通知事件列表中得到符合条件的优先级最高的通知事件
    fun selectEvent(): NotificationEvent {
        LogUtil.log("Notification", "从通知事件列表中得到符合条件的优先级最高的通知事件")
        for (event in events) {
            if (event.isSatisfyCondition()) {
                return event    //返回定义了通知内容的通知事件类
            }
        }
        // If initEvents was never called, the list is empty and LinkedList.last throws
        // NoSuchElementException.
        return events.last    //如果都不满足，直接返回列表中最后一个通知事件
    }

    fun refreshNotificationBar() {
        LogUtil.log("Notification", "刷新通知栏内容")
        NotificationService.start(appContext)
    }
}
