/*
 * Requests storage, phone-state and both location permissions as one step in a task chain.
 * shouldRun lets the step run only when at least one of the four permissions is missing and
 * privacy consent has been given. doWork reports a shown event and requests all four together. The
 * result callback reports whether all four are now held and then advances the chain.
 */
package com.elrivel.task

import android.Manifest
import android.app.Activity
import com.lanvelia.flow.BaseTaskNode
import com.lanvelia.data.PrivacyData
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.PermissionHelper
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

/**
 * 动态权限申请
 */
class PermissionsTask(private val activity: Activity) : BaseTaskNode() {

	private val tag = PermissionsTask::class.java.simpleName

	override fun doWork() {
		StatReporter.getInstance().onEventWithParams("系统授权_展示", "", StatParam("source", "新人引导"))
		PermissionHelper.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), object : PermissionHelper.PermissionCallback {
			override fun onResult(permissions: Array<out String>?, grantResults: IntArray?) {
				// The status comes from rechecking all four permissions, not from grantResults, so
				// it reflects the actual state after the dialog closes.
				StatReporter.getInstance().onEventWithParams("系统授权_点击", "", StatParam("source", "新人引导"), StatParam("status", if (checkPermissions(activity)) "全通过" else "不全通过"))
				// Advances the chain whatever the user chose.
				this@PermissionsTask.runNext()
			}
		})
	}

	/**
	 * 未授予全部权限且已同意隐私协议时执行
	 */
	override fun shouldRun(): Boolean {
		LogUtil.info(tag, "权限是否都已允许:${checkPermissions(activity)}")
		// Example: with all four permissions granted this returns false whatever the privacy
		// state; with one missing and consent given it returns true.
		return !checkPermissions(activity) && PrivacyData.isAgree()
	}

	/**
	 * Stops at the first missing permission, checking in the same order as the request array, and
	 * returns true only when all four are granted.
	 */
	private fun checkPermissions(activity: Activity): Boolean {

		//从SD卡读数据的权限
		val readSD = PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		if (!readSD) {
			return false
		}

		//获取权限状态的PhoneState权限
		val readPhoneState = PermissionHelper.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)
		if (!readPhoneState) {
			return false
		}

		//获取ACCESS_FINE_LOCATION权限
		val locate = PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
		if (!locate) {
			return false
		}

		//获取ACCESS_COARSE_LOCATION权限
		val locate2 = PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
		if (!locate2) {
			return false
		}
		return true
	}

}
