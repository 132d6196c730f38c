/*
 * Settings screen with a status-bar spacer, a back button that finishes the activity, a switch for
 * the constant notification and a bar that opens AboutActivity. Flipping the switch saves the
 * preference through MoneySdk, reports an on or off event, and starts or stops the notification
 * service.
 */
package com.lanvelia.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import com.lanvelia.R
import com.lanvelia.about.AboutActivity
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.out.MoneySdk
import com.lanvelia.stat.JsonStatReporter

class SettingActivity : BasicActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_setting)
    initView()
  }

  private fun initView() {
    // 状态栏高度占位
    findViewById<View>(R.id.topStatusHeightView).apply {
      // The spacer's height is set to the status bar height, and the params are reassigned so that
      // the view lays itself out again.
      val layoutParams = layoutParams
      layoutParams.height = ScreenUtil.getStatusBarHeight()
      this.layoutParams = layoutParams
    }
    findViewById<ImageView>(R.id.back).let { view ->
      view.setOnClickListener {
        finish()
      }
    }
    // The checked state is set before the listener is attached, so restoring it does not start or
    // stop the service.
    findViewById<Switch>(R.id.constant_notification_switch).apply {
      isChecked = MoneySdk.isEnableNotification()
    }
    findViewById<Switch>(R.id.constant_notification_switch).setOnCheckedChangeListener { _, isChecked ->
      val activity = this
      // The preference is saved before the service is started or stopped.
      MoneySdk.enableNotification(isChecked)
      if (isChecked) {
        JsonStatReporter.getInstance().onEvent("settings_notification_turnon")
        MoneySdk.notificationServiceStart(activity)
      } else {
        JsonStatReporter.getInstance().onEvent("settings_notification_turnoff")
        MoneySdk.notificationServiceStop(activity)
      }
    }
    findViewById<FrameLayout>(R.id.money_sdk_settings_about_us_bar).setOnClickListener {
      startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
    }
  }
}
