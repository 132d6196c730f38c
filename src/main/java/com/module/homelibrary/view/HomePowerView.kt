/*
 * A home-screen battery card that shows the battery level as a progress bar and number, plus
 * remaining-time text, in one of three modes: normal, saving or charging. setMode picks the
 * mode-specific layout, colours, icons and text, then notifies a ModeChangeListener. updateView
 * pushes a new level and refreshes the text for the current mode. The animator field `anim` is
 * shared state: while it is non-null, a 0-to-level fill animation is running, `actionable` is
 * false and button clicks are ignored.
 */
package com.module.homelibrary.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.utils.BatteryHelper
import com.module.homelibrary.R
import com.module.library.utils.DensityUtil

class HomePowerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val powerBar by lazy { findViewById<PowerProgressBar>(R.id.power_progress_bar) }

    /**
     * Levels of zero or below leave the bar and number unchanged, but the mode text is still
     * refreshed.
     */
    fun updateView(currentPower: Int) {
        if (currentPower > 0) {
            // A running fill animation is started again towards the new level.
            val animating = anim != null
            // Cancelling fires onAnimationCancel, which snaps the bar to the old target and clears
            // `anim`, so the new level must be written after this call.
            anim?.cancel()
            findViewById<PowerProgressBar>(R.id.power_progress_bar).currentSchedule = currentPower
            findViewById<TextView>(R.id.power_number_tv).text = currentPower.toString()
            // Charge mode shows the battery group rather than the bar, so no fill animation is
            // restarted there.
            if (animating && powerMode != PowerMode.CHARGE_MODE) showBarAnimation(currentPower)
        }
        // 动态更新
        when (powerMode) {
            PowerMode.NORMAL_MODE -> updateNormalModeUI()
            PowerMode.SAVING_MODE -> updateSavingModeUI()
            PowerMode.CHARGE_MODE -> updateBatteryModeUI()
        }
    }

    private val noticeTv by lazy { findViewById<NoticeTextView>(R.id.power_home_power_status_tv) }
    var powerMode = PowerMode.NORMAL_MODE
        private set

    /**
     * powerMode starts as NORMAL_MODE without normalMode() being run, so setMode(NORMAL_MODE)
     * returns early until another mode has been set.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_home_top_power, this)
        noticeTv.setNoticeTextColor(Color.parseColor("#ffabc0ff"))
        noticeTv.setNoticeTextSize(DensityUtil.dp2px(context, 15f).toFloat())
        findViewById<View>(R.id.power_home_saving_power_bt).setOnClickListener {
            // Clicks are dropped while a fill animation runs, because showBarAnimation sets
            // actionable to false until the animation ends or is cancelled.
            if (actionable)
                actionListener?.onActionClick(this@HomePowerView)
        }
    }

    private fun normalMode() {
        // 显示底部进度条
        showContainerView(R.id.power_progress_group)
        // 设置进度条颜色
        powerBar.setBarForegroundColor(
            Color.parseColor("#FFFFC400"),
            Color.parseColor("#FFFF9100")
        )
        // 设置电量状态图标
        findViewById<ImageView>(R.id.power_home_top_status_iv).setImageResource(R.drawable.ic_power_consume_height)
        // 设置按钮背景图
        findViewById<ImageView>(R.id.power_home_saving_power_bt).setImageResource(R.drawable.ic_power_saving_open_bt_bg)
        // 设置按钮点击事件
        findViewById<View>(R.id.power_home_saving_power_bt).setOnClickListener {
            if (actionable)
                actionListener?.onActionClick(this@HomePowerView)
        }
        // 设置文本
        updateNormalModeUI()
    }

    var actionable = true
    private var anim: ValueAnimator? = null
    /**
     * Cancelling goes through onAnimationCancel, so the bar jumps to its target, clicks are
     * enabled again and `anim` is cleared.
     */
    fun pauseAnimation() {
        anim?.cancel()
    }

    /**
     * Replays the fill from 0 to the bar's current value; it does nothing if the view is not
     * visible or an animation is already running.
     */
    fun playAnimation() {
        showBarAnimation(powerBar.currentSchedule)
    }

    private fun savingMode() {
        // 显示底部进度条
        showContainerView(R.id.power_progress_group)
        // 设置进度条颜色
        powerBar.setBarForegroundColor(
            Color.parseColor("#FF03FFFB"),
            Color.parseColor("#FF00A1FF")
        )
        // 设置电量状态图标
        findViewById<ImageView>(R.id.power_home_top_status_iv).setImageResource(R.drawable.ic_power_consume_low)
        // 设置按钮背景图
        findViewById<ImageView>(R.id.power_home_saving_power_bt).setImageResource(R.drawable.ic_power_saving_close_bt_bg)
        // 设置按钮点击事件
        findViewById<View>(R.id.power_home_saving_power_bt).setOnClickListener {
            if (actionable)
                actionListener?.onActionClick(this@HomePowerView)
        }
        // 设置文本
        updateSavingModeUI()
    }

    private fun updateBatteryModeUI() {
        // The value is treated as milliseconds and turned into whole minutes by integer division.
        // For example, 5,400,000 gives 90 minutes. Anything from 1 to 59,999 gives 0 minutes,
        // while 0 or less shows the fixed message instead.
        val chargeTimeL = BatteryHelper.getChargeTimeRemaining(context)
        val timeString = mutableListOf<CharSequence>()
        if (chargeTimeL > 0) {
            val total = chargeTimeL / 1000 / 60
            timeString.add(createChargeTimeString(Color.parseColor("#FF03FEFB"), total.toInt()))
        } else {
            timeString.add(SpannableString("电量已充满"))
        }
        noticeTv.setNoticeString(timeString)
    }

    private fun updateNormalModeUI() {
        // 剩余使用时间
        val usageMin = BatteryHelper.getRemainingTime(context)
        // The remaining time is split into hours and minutes. For example, 135 gives 2 hours and
        // 15 minutes.
        val hr = (usageMin / 60).toInt()
        val min = (usageMin % 60).toInt()

        val timeString = mutableListOf<CharSequence>()
        val levelTier = BatteryHelper.getLevelTier(context)
        timeString.add(createUseTimeString(Color.parseColor("#FFFFFF"), hr, min))
        // The level tier is shown as minutes on a second notice line.
        timeString.add(createExtendTimeString(Color.parseColor("#FFFFFF"), levelTier))

        noticeTv.setNoticeString(timeString)
    }

    private fun updateSavingModeUI() {
        // 剩余使用时间
        val usageMin = BatteryHelper.getRemainingTime(context)
        // Saving mode adds the level tier to the remaining minutes. For example, 135 + 30 = 165,
        // shown as 2 hours and 45 minutes.
        val totalMin = usageMin + BatteryHelper.getLevelTier(context)
        val hr = (totalMin / 60).toInt()
        val min = (totalMin % 60).toInt()

        val timeString = mutableListOf<CharSequence>()
        timeString.add(createUseTimeString(Color.parseColor("#FF03FEFB"), hr, min))
        noticeTv.setNoticeString(timeString)
    }

    fun setMode(mode: PowerMode) {
        // Setting the current mode again is a no-op, and the listener is not called.
        if (powerMode == mode) {
            return
        }
        when (mode) {
            PowerMode.NORMAL_MODE -> {
                // The mode's UI is built before powerMode changes, and only normal mode replays
                // the bar fill.
                normalMode()
                powerMode = mode
                showBarAnimation(powerBar.currentSchedule)
            }
            PowerMode.SAVING_MODE -> {
                savingMode()
                powerMode = mode
            }
            PowerMode.CHARGE_MODE -> {
                batteryMode()
                powerMode = mode
            }
        }
        // The listener is told only after powerMode already holds the new value.
        listener?.onModeChanged(mode)
    }

    /**
     * enterChargeMode is a shortcut that goes through setMode, so the same-mode check and the
     * listener call apply.
     */
    fun enterChargeMode() {
        setMode(PowerMode.CHARGE_MODE)
    }

    private fun batteryMode() {
        showContainerView(R.id.power_battery_group)
        val battery = findViewById<LottieAnimationView>(R.id.power_battery_bar)
        // In charge mode the battery Lottie animation loops without end.
        battery.repeatCount = LottieDrawable.INFINITE
        battery.playAnimation()
        updateBatteryModeUI()
    }

    /**
     * Shows whichever of the two groups matches containerId and hides the other. Any other id
     * hides both and leaves the margin unchanged.
     */
    private fun showContainerView(containerId: Int) {
        val powerProcessBar: View = findViewById(R.id.power_progress_group)
        powerProcessBar.visibility = when (containerId) {
            R.id.power_progress_group -> {
                // 处理marginTop
                val lp = layoutParams as ConstraintLayout.LayoutParams
                lp.setMargins(0, ScreenUtil.dp2px(67f), 0, 0)
                this.layoutParams = lp
                View.VISIBLE
            }
            else -> {
                View.GONE
            }
        }
        val powerBattery: View = findViewById(R.id.power_battery_group)
        powerBattery.visibility = when (containerId) {
            R.id.power_battery_group -> {
                // 处理marginTop
                val lp = layoutParams as ConstraintLayout.LayoutParams
                lp.setMargins(0, ScreenUtil.dp2px(37f), 0, 0)
                this.layoutParams = lp
                View.VISIBLE
            }
            else -> GONE
        }
    }

    // 退出充电
    fun exitChargeMode() {
        // Only charge mode is left this way, and the view always returns to normal mode.
        if (powerMode == PowerMode.CHARGE_MODE) {
            setMode(PowerMode.NORMAL_MODE)
        }
    }

    /**
     * currentPower is captured by the listener below, so end and cancel both leave the bar at the
     * target level and not at the last animated frame.
     */
    private fun showBarAnimation(currentPower: Int) {
        if (visibility != View.VISIBLE) {
            return
        }
        // A running animation is never restarted from here; callers cancel it first, as updateView
        // does.
        if (anim != null) return
        anim = ValueAnimator.ofInt(0, currentPower).apply {
            duration = 500L
            addUpdateListener {
                powerBar.currentSchedule = it.animatedValue as Int
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    // Resetting to 0 on start avoids a flash of the old value before the first
                    // update frame.
                    powerBar.currentSchedule = 0
                    actionable = false
                }

                override fun onAnimationEnd(p0: Animator) {
                    powerBar.currentSchedule = currentPower
                    actionable = true
                    // Clearing anim on end and on cancel lets the next showBarAnimation call start
                    // a new run.
                    anim = null
                }

                override fun onAnimationCancel(p0: Animator) {
                    powerBar.currentSchedule = currentPower
                    actionable = true
                    anim = null
                }

                override fun onAnimationRepeat(p0: Animator) = Unit

            })
        }
        anim?.start()
    }

    private var listener: ModeChangeListener? = null

    fun setModeListener(listener: ModeChangeListener) {
        this.listener = listener
    }

    interface ModeChangeListener {
        fun onModeChanged(mode: PowerMode)
    }

    private var actionListener: ActionListener? = null

    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Only the digits of the hours and minutes are coloured, bolded and sized to 20dp, since the
     * size span's second argument means dp. For hour 2 and min 15, the hour span covers index 5 to
     * 6 and the minute span covers 10 to 12.
     */
    private fun createUseTimeString(color: Int, hour: Int, min: Int): SpannableString {
        val originInfo = "预计可用 ${hour} 小时 ${min} 分钟"
        val spannable = SpannableString(originInfo)
        // indexOf includes the unit in the search text, so it finds the hour number and not a
        // matching digit elsewhere in the string.
        val hrIndex = spannable.indexOf("${hour} 小时")
        val minIndex = spannable.indexOf("${min} 分钟")
        val hrSize = hour.toString().length
        val minSize = min.toString().length
        spannable.setSpan(
            ForegroundColorSpan(color),
            hrIndex,
            hrSize + hrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            TypefaceSpan("default-bold"), hrIndex,
            hrSize + hrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(20, true),
            hrIndex,
            hrSize + hrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(color),
            minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            TypefaceSpan("default-bold"), minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(20, true),
            minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Styles only the minute digits. For min 30, the span covers index 7 to 9.
     */
    private fun createExtendTimeString(color: Int, min: Int): SpannableString {
        val originInfo = "开启后可延长 ${min} 分钟"
        val spannable = SpannableString(originInfo)
        val minIndex = spannable.indexOf("${min} 分钟")
        val minSize = min.toString().length
        spannable.setSpan(
            ForegroundColorSpan(color),
            minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            TypefaceSpan("default-bold"), minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(20, true),
            minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Styles only the minute digits. For min 90, the span covers index 5 to 7.
     */
    private fun createChargeTimeString(color: Int, min: Int): SpannableString {
        val originInfo = "预计充满 ${min} 分钟"
        val spannable = SpannableString(originInfo)
        val minIndex = spannable.indexOf("${min} 分钟")
        val minSize = min.toString().length
        spannable.setSpan(
            ForegroundColorSpan(color),
            minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            TypefaceSpan("default-bold"), minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(20, true),
            minIndex,
            minSize + minIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    enum class PowerMode {
        SAVING_MODE,
        NORMAL_MODE,
        CHARGE_MODE
    }

    /**
     * Called when the mode button is clicked, but only while actionable is true.
     */
    interface ActionListener {
        fun onActionClick(homePowerView: HomePowerView)
    }
}
