/*
 * Drives a battery check screen: when its view is created it builds a CheckBatteryPresenter around
 * itself, hides the result views and plays an intro animation. When the animation ends, a shared
 * runnable hides the animation and reveals the results, while the presenter pushes status, tip
 * text, errors and six battery readings back through the BatteryCheckReporter methods. The
 * playingAnimate flag is set by the animation listener, and setOption reads it to keep the tip
 * hidden until the animation is over. onDestroyView cancels the pending runnable and the
 * animation, and calls the presenter's onCheckStarted with the host activity.
 */
package com.module.checkbatterylibrary

import android.animation.Animator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.module.checkbatterylibrary.contract.BatteryCheckCallback
import com.module.checkbatterylibrary.contract.BatteryCheckReporter
import com.module.checkbatterylibrary.contract.CheckBatteryPresenter
import kotlinx.android.synthetic.main.fragment_check_battery.*

@Route(path = "/checkbatteryLibaray/checkbatteryLibaray/CheckBatteryFragment")
class CheckBatteryFragment : BasicFragment(), View.OnClickListener ,
        BatteryCheckReporter {

    // Typed as BatteryCheckCallback and null until initMain assigns it, so the safe calls do
    // nothing before then.
    private var presenter:BatteryCheckCallback? = null

    // Starts true so that a setOption arriving before the listener's first callback still keeps
    // the tip hidden.
    var playingAnimate = true

    override fun getLayoutId(): Int? {
        return R.layout.fragment_check_battery
    }

    override fun onClick(v: View?) {
        if (v == back) {
            //后退
            activity?.onBackPressed()
        }
    }

    // Kept as one field so onDestroyView can cancel exactly the instance that onAnimationEnd
    // scheduled; it swaps the finished animation for the result views.
    val runnable = Runnable {
        check_battery_animation.cancelAnimation()
        check_battery_animation.setVisible(false)
        setViewVisible(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a still pending runnable so it cannot touch the views of a destroyed view
        // hierarchy.
        MainHandler.cancel(runnable)
        presenter?.onCheckStarted(requireActivity())
        check_battery_animation.cancelAnimation()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initMain runs first, so the presenter exists and the results are hidden before the row
        // titles are filled in.
        initMain()
        initOther()
    }

    private fun initOther() {
        // Every row container holds the same inner ids, so each lookup is scoped to its row; the
        // titles read battery health, current charge, charging method, capacity, voltage and
        // temperature.
        checkBatteryHealthyLayout.findViewById<ImageView>(R.id.check_battery_item_img).setImageResource(R.drawable.check_battery_healthy_icon)
        checkBatteryHealthyLayout.findViewById<TextView>(R.id.check_battery_item_title).text = "电池健康度"
        checkBatteryQuantityLayout.findViewById<ImageView>(R.id.check_battery_item_img).setImageResource(R.drawable.check_battery_quantity_icon)
        checkBatteryQuantityLayout.findViewById<TextView>(R.id.check_battery_item_title).text = "当前电量"
        checkBatteryWayLayout.findViewById<ImageView>(R.id.check_battery_item_img).setImageResource(R.drawable.check_battery_way_icon)
        checkBatteryWayLayout.findViewById<TextView>(R.id.check_battery_item_title).text = "充电方式"
        checkBatteryCapacityLayout.findViewById<ImageView>(R.id.check_battery_item_img).setImageResource(R.drawable.check_battery_capacity_icon)
        checkBatteryCapacityLayout.findViewById<TextView>(R.id.check_battery_item_title).text = "电池容量"
        checkBatteryVoltageLayout.findViewById<ImageView>(R.id.check_battery_item_img).setImageResource(R.drawable.check_battery_voltage_icon)
        checkBatteryVoltageLayout.findViewById<TextView>(R.id.check_battery_item_title).text = "电池电压"
        checkBatteryTemperatureLayout.findViewById<ImageView>(R.id.check_battery_item_img).setImageResource(R.drawable.check_battery_temperature_icon)
        checkBatteryTemperatureLayout.findViewById<TextView>(R.id.check_battery_item_title).text = "电池温度"
    }

    private fun initMain() {
        presenter =  CheckBatteryPresenter(this)
        // Passes the host activity, which requires the fragment to be attached, as it is during
        // onViewCreated.
        presenter?.onCheckFinished(requireActivity())
        // Sizes the spacer view to the status bar height so the content starts below the status
        // bar.
        val params = topStatusHeightView.layoutParams
        params.height = ScreenUtil.getStatusBarHeight()
        topStatusHeightView.layoutParams = params
        back.setOnClickListener(this)

        // The results and the back button stay hidden while the animation plays.
        setViewVisible(false)

        // 设置动画监听
        check_battery_animation.addAnimatorListener(object :Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                playingAnimate = false
                // Hands the view switch to MainHandler with zero delay rather than running it
                // inline inside the listener callback.
                MainHandler.scheduleDelayed(0L, runnable)
            }

            override fun onAnimationCancel(animation: Animator?) {
                // Unlike onAnimationEnd, a cancel does not schedule the runnable, so the results
                // are revealed only after the animation finishes normally.
                playingAnimate = false
            }

            override fun onAnimationStart(animation: Animator?) {
                playingAnimate = true
            }

        })
        check_battery_animation.playAnimation()
    }

    private fun setViewVisible(visible: Boolean) {
        checkBatteryStatus.setVisible(visible)
        checkBatteryTxtStatusTip.setVisible(visible)
        checkBatteryTxtLeft.setVisible(visible)
        checkBatteryTxtSuggest.setVisible(visible)
        checkBatteryInfoLayout.setVisible(visible)
        back.setVisible(visible)
        check_battery_tips.setVisible(visible)
    }

    // Maps 0 to a red "replace battery" warning, 1 to an orange pass and 2 to a green healthy
    // label; any other value leaves the status text unchanged.
    override fun onStatus(status: Int) {
        when(status) {
            0 -> {
                checkBatteryTxtStatus.setTextColor(Color.parseColor("#FF6552"))
                checkBatteryTxtStatus.text = "建议更换电池"
                checkBatteryTxtStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_battery_status_warn_icon, 0, 0)
            }
            1 -> {
                checkBatteryTxtStatus.setTextColor(Color.parseColor("#FFAD50"))
                checkBatteryTxtStatus.text = "及格"
                checkBatteryTxtStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_battery_status_pass_icon, 0, 0)
            }
            2 -> {
                checkBatteryTxtStatus.setTextColor(Color.parseColor("#05E4A2"))
                checkBatteryTxtStatus.text = "健康"
                checkBatteryTxtStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_battery_status_good_icon, 0, 0)
            }
        }
    }

    override fun onError(tips: String) {
        checkBatteryTxtLeft.text = tips
    }

    override fun setOption(option: String, enable: Boolean) {
        // The tip shows only when it is enabled and the animation is done; for example, enable
        // true during playback gives INVISIBLE, which keeps the layout slot. A later
        // setViewVisible(true) also passes true for this view.
        if (enable && !playingAnimate) {
            checkBatteryTxtStatusTip.visibility = View.VISIBLE
        } else {
            checkBatteryTxtStatusTip.visibility = View.INVISIBLE
        }
        // The text is set in both branches, so a hidden tip still holds the latest option.
        checkBatteryTxtStatusTip.text = option
    }

    // Each argument is written as given into the result view of its row, in the same order as the
    // titles set in initOther.
    override fun reportBatteryInfo(health: String, quantity: String, way: String, capacity: String, voltage: String, temperature: String) {
        checkBatteryHealthyLayout.findViewById<TextView>(R.id.check_battery_item_result).text = health
        checkBatteryQuantityLayout.findViewById<TextView>(R.id.check_battery_item_result).text = quantity
        checkBatteryWayLayout.findViewById<TextView>(R.id.check_battery_item_result).text = way
        checkBatteryCapacityLayout.findViewById<TextView>(R.id.check_battery_item_result).text = capacity
        checkBatteryVoltageLayout.findViewById<TextView>(R.id.check_battery_item_result).text = voltage
        checkBatteryTemperatureLayout.findViewById<TextView>(R.id.check_battery_item_result).text = temperature
    }
}
