/*
 * Splash screen that shows an ad through the base splash class, reports an analytics event for
 * each ad callback, and then opens ABMediationActivity. Each ad show bumps a stored show counter,
 * triggers activations on the third to fifth shows and reloads ads. It also keeps the ad's ecpm
 * either in MediationHelper or in a field that goNext forwards, depending on the A/B status.
 * showDialog runs the privacy, permission and finish steps as one task chain, and onDestroy
 * dismisses the privacy task's dialogs.
 */
package com.elrivel.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.ABTestUtil
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.AdManager2
import com.lanvelia.flow.TaskChain
import com.lanvelia.global.FlowTracker
import com.lanvelia.global.FlowTracker.Flow
import com.lanvelia.global.manager.AppStateManager
import com.lanvelia.global.sp.SpManager
import com.lanvelia.internal.ActivateHelper
import com.lanvelia.splash.MediaSplashActivity
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.elrivel.ABMediationActivity
import com.elrivel.MediationHelper
import com.elrivel.task.CallbackTask
import com.elrivel.task.PermissionsTask
import com.elrivel.task.PrivacyTask
import com.wealth.battery.R
import me.jessyan.autosize.internal.CancelAdapt

class SplashActivity : MediaSplashActivity(), CancelAdapt {

	/**
	 * Counts a system-dialog close broadcast as a Home press only while the app state manager
	 * reports the foreground; with no manager nothing is reported.
	 */
	private val homeReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {

			if (AdManager2.getAdManager() != null) {
				val appStateManager: AppStateManager = AdManager2.getAdManager()
				if (appStateManager.isForeground) {
					reportHomeClick()
				}
			}
		}
	}

	override fun getMaxWaitTime(): Int? {
		return 8000
	}

	/**
	 * Set only in showDialog and kept so onDestroy can dismiss the privacy dialogs.
	 */
	private var privacyTask: PrivacyTask? = null
	/**
	 * Holds the ad's ecpm only when the A/B test is not loaded, and goNext then forwards it.
	 */
	private var ecpm: Float? = null
	override fun goNext() {
		val intent = Intent(this, ABMediationActivity::class.java)
		// Null if no ad showed or if the ecpm went to MediationHelper instead.
		intent.putExtra("req_key_ecpm", ecpm)
		startActivity(intent)
		FlowTracker.track(Flow.SPLASH_AB)
		StatReporter.getInstance().onEventWithParams("开屏广告_完成", "", StatParam("source", "新人引导"))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		StatReporter.getInstance().onEvent("启动", "")
		FlowTracker.track(Flow.APP_SPLASH)
		showAd(object : AdListener {
			override fun onAdClicked(p0: String?, p1: Ad?) {
			}

			override fun onAdClosed(p0: String?, p1: Boolean, p2: Ad?) {
				StatReporter.getInstance().onEventWithParams("开屏广告_关闭_点击", "", StatParam("source", "新人引导"))
			}

			override fun onAdRewarded(p0: String?, p1: Ad?) {
			}

			override fun onAdShow(p0: String?, p1: Ad?) {
				StatReporter.getInstance().onEventWithParams("开屏广告_展示", "", StatParam("source", "新人引导"))
				// The show counter persists across launches: a stored 2 becomes 3 and triggers
				// activate(13), counts 4 and 5 map to 14 and 15, and other counts trigger nothing.
				val showSplashAdTimes = SpManager.getInstance().getInt("key_show_splash_ad_times", 0)
				val newTimes = showSplashAdTimes + 1
				when (newTimes) {
					3 -> {
						ActivateHelper.activate(13)
					}
					4 -> {
						ActivateHelper.activate(14)
					}
					5 -> {
						ActivateHelper.activate(15)
					}
				}
				SpManager.getInstance().putInt("key_show_splash_ad_times", newTimes)
				//reload
				AdManager.reload()

				// When the A/B status is LOADED the ecpm goes to MediationHelper; otherwise it
				// goes to the field that goNext puts into the intent.
				val abStatus = ABTestUtil.abStatus
				if (abStatus == ABTestUtil.AB_STATUS.LOADED) {
					MediationHelper.ecpm = p1?.ecpm
				} else {
					ecpm = p1?.ecpm
				}
			}

			override fun onAdShowFailure(p0: String?, p1: Ad?) {
				// Clears only the shared ecpm, so the local field keeps any earlier value.
				MediationHelper.ecpm = null
			}

			override fun onNative(p0: String?, p1: View?, p2: Ad?) {
			}
		})

		// -1 is the ARGB int for opaque white.
		findViewById<TextView>(R.id.progress_title).setTextColor(-1)
	}

	override fun onDestroy() {
		super.onDestroy()
		privacyTask?.destroy()
	}


	override fun onPause() {
		super.onPause()
		// Pairs with the register call in onResume, so the receiver listens only while the
		// activity is resumed. Unregistering a receiver that was never registered would throw.
		unregisterReceiver(homeReceiver)
	}

	override fun onResume() {
		super.onResume()
		registerReceiver(homeReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
	}

	private fun reportHomeClick() {
		StatReporter.getInstance().onEventWithParams("开屏广告_Home键_点击", "", StatParam("source", "新人引导"))
	}

	override fun showDialog(finishCallback: () -> Unit) {
		// Stored so onDestroy can dismiss its dialog; the chain lists privacy, then permissions,
		// then the callback, so finishCallback comes last.
		privacyTask = PrivacyTask(this@SplashActivity)
		TaskChain(privacyTask!!, PermissionsTask(this@SplashActivity), CallbackTask(finishCallback)).start()
	}

}
