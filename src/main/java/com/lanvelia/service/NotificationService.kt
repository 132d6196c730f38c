/*
 * Keeps a single ongoing, low-priority notification on screen while this started (never bound)
 * service is alive. Every start command first loads the notification events and then calls
 * buildNotification, which shows a custom event view when the event manager is ready and the
 * caller allows it, or else a plain title and text. The built notification is shown through
 * startForeground and is cancelled on destruction using the same id. When the service is created
 * it records the time, and when it is destroyed it reports how many whole seconds it ran.
 */
package com.lanvelia.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.lanvelia.R
import com.lanvelia.global.util.LogUtil
import com.lanvelia.notification.NotificationContent
import com.lanvelia.notification.NotificationEventManager
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam

class NotificationService : Service() {
  companion object {
    private val TAG = NotificationService::class.java.simpleName

    /**
     * Each call goes through startService, so calling it while the service is running delivers
     * another onStartCommand, which rebuilds the notification.
     */
    @JvmStatic
    fun start(context: Context) {
      context.startService(Intent(context, NotificationService::class.java))
      LogUtil.log("Notification", "启动通知服务")
    }

    @JvmStatic
    fun stop(context: Context) {
      context.stopService(Intent(context, NotificationService::class.java))
      LogUtil.log("Notification", "停止通知服务")
    }

    /**
     * The channel id is the package name both here and in the channel created below, so on Android
     * O and later the notification lands in that silent, low-importance channel; each build also
     * reports a show event.
     */
    @JvmStatic
    fun buildNotification(context: Context, showCustom: Boolean): Notification {
      // Until initEvents has run the content is null, so callers outside onStartCommand may get
      // the default title and text.
      val content: NotificationContent? = if (NotificationEventManager.isInitialized) {
        NotificationEventManager.selectEvent()
      } else null

      LogUtil.log("Notification", "要显示的通知为：" + content)
      LogUtil.log("Notification", "通知开始构建")

      val builder = NotificationCompat.Builder(context, context.packageName).apply {
        setPriority(NotificationCompat.PRIORITY_LOW)
        setSmallIcon(R.drawable.ic_notification)
        setOngoing(true)
        setDefaults(8)
        setVibrate(null)
        setOnlyAlertOnce(true) // 仅第一次提示
        setSound(null) // 不播放默认的声音
        setAutoCancel(false) // 点击时不自动取消通知
      }

      // A custom view is used only when an event was selected and the caller asked for it.
      if (content != null && showCustom) {
        builder.setCustomContentView(content.getContentView())
      } else {
        builder.setContentTitle(context.getString(R.string.app_name))
            .setContentText("做任务赚更多")
      }

      val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      // Notification channels exist only from API 26. Creating a channel with an existing id
      // reuses that channel instead of adding a second one, so it is harmless on every build.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel =
          NotificationChannel(
            context.packageName, context.getString(R.string.base_app_name),
            NotificationManager.IMPORTANCE_LOW
          )
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.setSound(null, null)
        manager.createNotificationChannel(channel)
        LogUtil.log("Notification", "设置通知渠道")
      }

      // When no event was selected, the reported task type falls back to "pearl".
      JsonStatReporter.getInstance()
          .onEventWithValue("notification_tasktype_show", content?.getTaskType() ?: "pearl")
      return builder.build()
    }
  }

  private var countDownTimer: CountDownTimer? = null
  /**
   * Set in onCreate and read in onDestroy to measure how long the service lived.
   */
  private var startTime: Long = 0

  private fun hideConstantNotification() {
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // This must match the id passed to startForeground so that the same notification is removed.
    manager.cancel(123)
    LogUtil.log("Notification", "隐藏通知")
  }

  private fun showConstantNotification() {
    startForeground(123, buildNotification(this, true))
    LogUtil.log("Notification", "完成通知构建")
  }

  override fun onCreate() {
    super.onCreate()
    startTime = System.currentTimeMillis()
    JsonStatReporter.getInstance().onEvent("notification_main_start")
    LogUtil.log("Notification", "通知服务被创建")
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onDestroy() {
    super.onDestroy()
    val duration = System.currentTimeMillis() - startTime
    JsonStatReporter.getInstance()
        .onEventWithParams("notification_live_time", StatParam("notification_live_time", duration / 1000))
    countDownTimer?.cancel()
    countDownTimer = null

    hideConstantNotification()
    LogUtil.log("Notification", "通知服务被销毁")
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Events are initialised before the notification is built, so the isInitialized check in
    // buildNotification can pick an event.
    NotificationEventManager.initEvents()
    showConstantNotification()

    // With START_STICKY the system restarts the service after a kill and calls this method with a
    // null intent, which the method ignores.
    return Service.START_STICKY
  }
}
