/*
 * Plays a Lottie animation once. When it ends, the screen switches to a finished state, posts a
 * PowerActionEvent on the event bus and fills the ad container through SimpleAdObject. The saved
 * flag is the shared state: it lets that switch happen only once and decides whether leaving goes
 * through the interstitial path or closes directly.
 */
package com.module.powersaving

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.event.PowerActionEvent
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.utils.setVisible
import com.module.library.utils.EventBusUtil
import com.wealth.battery.R

/**
 * 开启省电：扫描耗电项后进入省电模式，首页随之切到省电状态；完成时先展示插屏广告。
 */
@Route(path = "/powersaving/PowerSaving2Activity")
class PowerSaving2Activity : BasicActivity() {

    /**
     * Set once the animation has ended and the done state is shown; nothing clears it.
     */
    private var saved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_power_saving)
        findViewById<View>(R.id.back).setOnClickListener { onBackClick() }
        findViewById<View>(R.id.power_saving_done).setOnClickListener { onBackClick() }
        findViewById<LottieAnimationView>(R.id.power_saving_anim).apply {
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = onSaved()
            })
            playAnimation()
        }
    }

    private fun onSaved() {
        // Skips the work for a screen that is already finishing, and for any repeated end
        // callback.
        if (isFinishing || saved) return
        saved = true
        findViewById<View>(R.id.power_saving_anim).setVisible(false)
        findViewById<TextView>(R.id.power_saving_tip).text = "已开启省电模式，续航更持久"
        findViewById<View>(R.id.power_saving_done).setVisible(true)
        EventBusUtil.post(PowerActionEvent(0))
        SimpleAdObject.showNativeAd(this, findViewById<LinearLayout>(R.id.power_saving_ad_container))
    }

    override fun onBackClick() {
        // Before saving completes, back and done close the screen at once; afterwards finish waits
        // for the interstitial's callback.
        if (saved) SimpleAdObject.showInterstitialAd(this) { finish() } else finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.power_saving_anim).cancelAnimation()
    }
}
