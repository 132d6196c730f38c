/*
 * Home fragment for power saving: a grid of tool buttons, each logging a stat event and navigating
 * by route, plus a HomePowerView whose mode is driven by battery broadcasts, EventBus power events
 * and its own listeners. The EventBus subscription lasts from onCreate to onDestroy. The battery
 * receiver is registered in onResume and unregistered in onPause, so battery updates arrive only
 * while the fragment is resumed. The receiver's listener is set in onViewCreated, before the first
 * onResume registers it. Visibility changes play or pause the top view's animation, except for the
 * first time it becomes visible.
 */
package com.module.homelibrary

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.event.PowerActionEvent
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.BatteryHelper
import com.module.homelibrary.receiver.BatteryReceiver
import com.module.homelibrary.view.HomePowerView
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.EventBusUtil
import com.module.library.widget.RoundTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/homeLibrary/NewWifiHomeFragment")
class NewPowerHomeFragment : BasicFragment(), View.OnClickListener {

    /**
     * Cleared on the first visible callback, so that one call neither plays nor pauses the
     * animation.
     */
    private var firstVisible = true
    /**
     * One receiver instance is reused across every resume and pause cycle.
     */
    private var batteryReceiver = BatteryReceiver()

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Trace: the first call with true only clears the flag; a later true plays the animation;
        // any false pauses it.
        if (visible && firstVisible) {
            firstVisible = false
        } else if (visible) {
            // requireView needs the view to exist whenever visibility changes are delivered.
            requireView().findViewById<HomePowerView>(R.id.power_home_top_view).playAnimation()
        } else if (!visible) {
            requireView().findViewById<HomePowerView>(R.id.power_home_top_view).pauseAnimation()
        }
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_new_wifi_home
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.home_clean_iv -> {
                // 垃圾清理
                StatReporter.getInstance().onEvent("省电_垃圾清理_点击", "")
                ARouterHelper.navigate("/fileclean/GroupFileCleanActivity")
            }
            R.id.home_boot_iv -> {
                // 手机加速
                StatReporter.getInstance().onEvent("省电_手机加速_点击", "")
                ARouterHelper.navigate("/boost/BoostActivity")
            }
            R.id.home_cool_iv -> {
                // 手机降温
                StatReporter.getInstance().onEvent("省电_手机降温_点击", "")
                ARouterHelper.navigate("/cool/CoolActivity")
            }
            R.id.text_wifi_boot -> {
                // 上网提速
                StatReporter.getInstance().onEvent("省电_上网提速_点击", "")
                ARouterHelper.navigate("/wifiLibrary/WifiBoostListActivity")
            }
            R.id.text_wifi_check -> {
                // 网络测速
                StatReporter.getInstance().onEvent("省电_网络测速_点击", "")
                val bundle = Bundle()
                // Speed test is a web page opened through the WebView route, with the url and
                // title passed in the bundle.
                bundle.putString("url", "https://plugin.speedtest.cn/#/")
                bundle.putString("title", "网络测速")
                ARouterHelper.navigateWithBundle("/money_sdk/webview/WebViewActivity", bundle)
            }
            R.id.text_safe_check -> {
                // 安全检测
                StatReporter.getInstance().onEvent("省电_安全检测_点击", "")
                ARouterHelper.navigate("/wifiLibrary/WifiSafeCheckActivity")
            }
            R.id.text_virus_kill -> {
                // 病毒查杀
                StatReporter.getInstance().onEvent("省电_病毒查杀_点击", "")
                ARouterHelper.navigate("/viruskill/VirusKillActivity")
            }
            R.id.text_account -> {
                // 账号泄露检测
                StatReporter.getInstance().onEvent("省电_账号泄露检测_点击", "")
                ARouterHelper.navigate("/accountcheck/AccountCheckActivity")
            }
            R.id.text_risk_check -> {
                // 隐私保护
                StatReporter.getInstance().onEvent("省电_隐私保护_点击", "")
                ARouterHelper.navigate("/privacyCheckLibrary/PrivacyCheckActivity")
            }
            // This entry navigates without reporting a click stat, unlike the other buttons.
            R.id.text_check_battery -> ARouterHelper.navigate("/checkbatteryLibaray/checkbatteryLibaray/CheckBatteryActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here rather than in onViewCreated keeps the subscriber alive while the view
        // may not exist, which is why onPowerActionEvent checks isAdded.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Paired with registerReceiver in onResume, so each register has a matching unregister.
        unRegisterReceiver()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerActionEvent(event: PowerActionEvent) {
        // Only type 0 switches the top view into saving mode; every other event type is ignored.
        if (isAdded && event.type == 0) {
            requireView().findViewById<HomePowerView>(R.id.power_home_top_view).setMode(HomePowerView.PowerMode.SAVING_MODE)
        }
    }

    override fun onResume() {
        super.onResume()
        StatReporter.getInstance().onEvent("省电_首页_展示", "")
        // A stat event is reported every time the fragment resumes, not just the first time.
        registerReceiver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMain()
    }

    private fun initMain() {
        requireView().findViewById<ImageView>(R.id.home_clean_iv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.home_boot_iv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.home_cool_iv).setOnClickListener(this)

        requireView().findViewById<RoundTextView>(R.id.text_wifi_check).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.text_wifi_boot).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.text_virus_kill).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.text_safe_check).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.text_risk_check).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.text_account).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.text_check_battery).setOnClickListener(this)

        // Both branches update the battery percent afterwards. Charging enters charge mode;
        // otherwise the view leaves charge mode and the consumption rate is recorded. The listener
        // calls requireView and requireActivity, so it depends on the receiver being registered
        // only while resumed.
        batteryReceiver.setOnBatteryChangedListener {
            if (BatteryHelper.isCharging(it)) {
                requireView().findViewById<HomePowerView>(R.id.power_home_top_view).enterChargeMode()
            } else {
                requireView().findViewById<HomePowerView>(R.id.power_home_top_view).exitChargeMode()
                BatteryHelper.recordConsumeRate(requireActivity())
            }
            requireView().findViewById<HomePowerView>(R.id.power_home_top_view).updateView(BatteryHelper.getLevelPercent(it))
        }
        // These listeners are stateless nested classes; they act only on the HomePowerView passed
        // in or on the reported mode.
        requireView().findViewById<HomePowerView>(R.id.power_home_top_view).setActionListener(PowerModeClickListener())
        requireView().findViewById<HomePowerView>(R.id.power_home_top_view).setModeListener(PowerModeChangeListener())
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        // The isAdded guard keeps requireContext from being called while the fragment is detached.
        if (isAdded) {
            batteryReceiver.register(requireContext())
        }
    }

    /**
     * 反注册广播
     */
    private fun unRegisterReceiver() {
        if (isAdded) {
            batteryReceiver.unregister(requireContext())
        }
    }

    /**
     * In saving mode, a click reports the exit stat and switches the view back to normal in place.
     * In normal mode, it reports the start stat and opens the power saving screen. In charge mode,
     * a click does nothing.
     */
    class PowerModeClickListener : HomePowerView.ActionListener {
        override fun onActionClick(view: HomePowerView) {
            when (view.powerMode) {
                HomePowerView.PowerMode.SAVING_MODE -> {
                    StatReporter.getInstance().onEvent("正在省电_退出省电_点击", "")
                    view.setMode(HomePowerView.PowerMode.NORMAL_MODE)
                }
                HomePowerView.PowerMode.NORMAL_MODE -> {
                    StatReporter.getInstance().onEvent("省电_开启省电_点击", "")
                    ARouterHelper.navigate("/powersaving/PowerSaving2Activity")
                }
                HomePowerView.PowerMode.CHARGE_MODE -> {
                }
            }
        }
    }

    /**
     * Reports a display stat when the view enters charge or saving mode; entering normal mode
     * reports nothing.
     */
    class PowerModeChangeListener : HomePowerView.ModeChangeListener {
        override fun onModeChanged(mode: HomePowerView.PowerMode) {
            when (mode) {
                HomePowerView.PowerMode.CHARGE_MODE -> StatReporter.getInstance().onEvent("省电_正在充电_展示", "")
                HomePowerView.PowerMode.SAVING_MODE -> StatReporter.getInstance().onEvent("省电_正在省电_展示", "")
                HomePowerView.PowerMode.NORMAL_MODE -> { }
            }
        }
    }
}
