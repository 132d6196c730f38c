/*
 * Shows a full-screen treasure-box dialog whose one button follows the box's remaining time from
 * BoxTaskHelper. show() registers a listener that passes each time left to setCurrent, which picks
 * one of three BoxStatus states and rewrites the button text and enabled flag. The dismiss
 * listener unregisters it, so updates arrive only while the dialog is showing. currentDuration is
 * shared by setCurrent, the statistics calls and the click handler, and stays null until
 * setCurrent or setBoxProgress first runs.
 */
package com.lanvelia.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanvelia.R
import com.lanvelia.ad.AdSwitch
import com.lanvelia.ad.AdSwitch2
import com.lanvelia.event.callback.EventCallback
import com.lanvelia.event.callback.EventCallback2
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.BoxTaskHelper
import com.lanvelia.utils.TextUtils2

class BoxFloatDialog(context: Context) : Dialog(context, R.style.activity_dialog_style) {

    /**
     * Last time left given to setCurrent; the statistics report status 1 only when it is above
     * zero, so null or zero reports 0.
     */
    private var currentDuration: Long? = null
    /**
     * Set true on a button press and set back to false only when the caller invokes the
     * EventCallback it was handed.
     */
    private var clicking = false

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_box_float, null, false))
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<ImageView>(R.id.iv_box_close).setOnClickListener {
            StatReporter.getInstance().onEventWithParams("宝箱弹窗_关闭_点击", "", StatParam("status", if (currentDuration != null && currentDuration!! > 0) 1 else 0))
            dismiss()
        }

        val textBuilder = TextUtils2.createHighlightText(context, Color.parseColor("#FFDF3C"), "限时宝箱：最高可领10000金币", "10000")
        val textView: TextView = findViewById(R.id.tv_box_tip)
        textView.text = textBuilder
        setOnDismissListener {
            if (!isShowing) {
                BoxTaskHelper.removeListener(listener)
            }
        }
    }

    override fun show() {
        // Dismissing first removes the listener here, since the dismiss listener runs later and
        // skips removal once the dialog is showing again. The listener is then added once again.
        if (isShowing) {
            dismiss()
            BoxTaskHelper.removeListener(listener)
        }
        // Added on every show, and the removal above keeps it from being registered twice.
        BoxTaskHelper.addListener(listener)
        super.show()
        StatReporter.getInstance().onEventWithParams("宝箱_弹窗_展示", "", StatParam("status", if (currentDuration != null && currentDuration!! > 0) 1 else 0))
    }

    fun setBoxProgress(duration: Long) {
        setCurrent(duration)
    }

    fun setOnButtonClickListener(listener: EventCallback2<EventCallback>) {
        findViewById<Button>(R.id.btn_box_video).setOnClickListener {
            clicking = true
            // The click is reported only after the countdown has reached zero or below; before any
            // duration is set nothing is reported.
            if (currentDuration != null && currentDuration!! <= 0) {
                StatReporter.getInstance().onEvent("宝箱_弹窗_点击", "")
            }
            listener.onEvent(object : EventCallback {
                override fun onCallback() {
                    clicking = false
                }
            })
        }
        // INVISIBLE rather than GONE, so the button keeps its space in the layout while the ad
        // switch is off.
        findViewById<Button>(R.id.btn_box_video).visibility = if (!AdSwitch2.getSwitch(AdSwitch.AD)) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Positive time picks LIMIT if the box is already opened, else COUNTDOWN in whole seconds,
     * e.g. 65500 ms becomes 65 before formatTime; zero or less picks CANGET.
     */
    fun setCurrent(duration: Long) {
        currentDuration = duration
        if (duration > 0) {
            if (BoxTaskHelper.isBoxOpened) {
                setStatus(BoxStatus.LIMIT)
            } else {
                setStatus(BoxStatus.COUNTDOWN, BoxTaskHelper.formatTime((duration / 1000).toInt()))
            }
        } else {
            setStatus(BoxStatus.CANGET)
        }
    }

    private var listener = object : BoxTaskHelper.OnUpdateListener {
        override fun onLeftTimeChanged(leftTime: Long) {
            setCurrent(leftTime)
        }
    }

    /**
     * Only CANGET enables the button; COUNTDOWN with a null extra leaves the button as it was.
     */
    private fun setStatus(status: BoxStatus, extra: String? = null) {
        when (status) {
            BoxStatus.LIMIT -> {
                findViewById<Button>(R.id.btn_box_video).text = "已达今日次数上限"
                findViewById<Button>(R.id.btn_box_video).isEnabled = false
            }
            BoxStatus.COUNTDOWN -> {
                extra?.let {
                    findViewById<Button>(R.id.btn_box_video).text = it
                    findViewById<Button>(R.id.btn_box_video).isEnabled = false
                }
            }
            BoxStatus.CANGET -> {
                findViewById<Button>(R.id.btn_box_video).text = "观看视频领取奖励"
                findViewById<Button>(R.id.btn_box_video).isEnabled = true
            }
        }
    }
}
