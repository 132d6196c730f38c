/*
 * Shows a non-cancelable privacy dialog as one step in a task chain. The step is gated by a
 * privacy switch, the stored consent and a persisted no-show flag. Agreeing records consent,
 * enables ads, may fire an activation and advances the chain. Disagreeing finishes all activities
 * and kills the process. destroy dismisses any dialogs still open when the host activity ends.
 */
package com.elrivel.task

import android.app.Activity
import android.app.Dialog
import com.dalnora.AdManager
import com.calrenor.shell.ABTestUtil
import com.lanvelia.ad.AdManager2
import com.lanvelia.data.PrivacyData
import com.lanvelia.dialog.PrivacyDialog
import com.lanvelia.flow.BaseTaskNode
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.internal.ActivateHelper
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

class PrivacyTask(private val activity: Activity) : BaseTaskNode() {

	private val tag = PrivacyTask::class.java.simpleName

	/**
	 * This check has a side effect: it enables ads whenever the switch is off or consent is
	 * already given. It returns true only when the switch is on, consent is missing and the
	 * no-show flag is unset.
	 */
	override fun shouldRun(): Boolean {
		val privacySwitch = PrivacyData.switch()
		val agree = PrivacyData.isAgree()
		val canShow = canShowPermissionDialog()
		if (privacySwitch) {
			if (agree) {
				AdManager.getInstance().setEnabled(true)
				LogUtil.debug(PrivacyData.TAG, "同意隐私政策")
			} else {
				LogUtil.debug(PrivacyData.TAG, "未同意隐私政策")
			}
		} else {
			AdManager.getInstance().setEnabled(true)
		}
		LogUtil.info(tag, "ab状态:${ABTestUtil.abStatus}——隐私协议开关:$privacySwitch——是否已经同意隐私协议:$agree——是否满足隐私弹窗弹出的条件:$canShow")
		if (!privacySwitch || agree) { // 隐私协议开关，如果打开，再判断是否同意隐私政策
			return false
		}
		if (canShow) {//可以显示权限弹框
			return true
		}
		return false
	}

	private var privacyDialog: Dialog? = null
	private var permissionDialog: Dialog? = null
	override fun doWork() {
		StatReporter.getInstance().onEvent("隐私协议_展示", "")
		privacyDialog = PrivacyDialog(activity, object : PrivacyDialog.Listener {
			override fun onAgree() {
				StatReporter.getInstance().onEventWithParams("隐私协议_点击", "", StatParam("status", "同意"))
				PrivacyData.agreePrivacy()
				AdManager.getInstance().setEnabled(true)
				if (!SpManager.getInstance().getBoolean("key_activated_type_-1", false)) {
					ActivateHelper.activate(-1)
				}
				// The chain advances only on agreement; the disagree path never returns to it.
				this@PrivacyTask.runNext()

			}

			override fun onDisagree() {
				StatReporter.getInstance().onEventWithParams("隐私协议_点击", "", StatParam("status", "不同意"))
				// Finishes every activity before killing the process, so the app cannot continue
				// without consent.
				AdManager2.getAdManager().finishAll()
				android.os.Process.killProcess(android.os.Process.myPid())
			}

		})
		// Together these stop the Back key and outside taps from dismissing the dialog without a
		// choice.
		privacyDialog!!.setCancelable(false)
		privacyDialog!!.setCanceledOnTouchOutside(false)
		privacyDialog!!.show()
		// Records the time of the first show only; later shows keep the original timestamp.
		if (!SpManager.getInstance().getBoolean("permission_show", false)) {
			SpManager.getInstance().putBoolean("permission_show", true)
			SpManager.getInstance().putLong("permission_show_time", System.currentTimeMillis())
		}
		// Clears the no-show flag, so canShowPermissionDialog keeps returning true on later
		// launches until something else sets it.
		SpManager.getInstance().putBoolean("permission_no_show", false)
	}

	/**
	 * Returns the inverse of permission_no_show; a missing key reads as false, so the dialog may
	 * show.
	 */
	private fun canShowPermissionDialog(): Boolean {
		val permissionNoShow = SpManager.getInstance().getBoolean("permission_no_show", false)
		if (permissionNoShow) {
			return false
		} else {
			return true
		}
	}

	/**
	 * Called from the host's onDestroy so that no dialog stays attached to a destroyed activity.
	 */
	fun destroy() {
		if (privacyDialog != null) {
			privacyDialog!!.dismiss()
		}
		if (permissionDialog != null) {
			permissionDialog!!.dismiss()
		}
	}
}
