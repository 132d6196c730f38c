/*
 * Shows a centered two-button dialog three quarters of the screen wide; each button dismisses it
 * and then calls its own listener. Texts and listeners are kept in fields and applied in the show
 * listener, so setters called before show() take effect.
 */
package com.lanvelia.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import com.lanvelia.R
import com.lanvelia.global.util.ScreenUtil

/**
 * 离开弹窗
 */
internal class LeaveDialog : Dialog {

    private var text1: CharSequence? = null

    private var text2: CharSequence? = null

    private var buttonText1: CharSequence? = null

    private var buttonText2: CharSequence? = null

    private var listener1: OnLeaveDialogButtonClickListener? = null
    private var listener2: OnLeaveDialogButtonClickListener? = null

    constructor(activity: Activity) : super(activity, R.style.money_sdk_leave_dialog) {

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setContentView(LayoutInflater.from(activity).inflate(R.layout.money_sdk_dialog_leave, null, false))

        window?.setGravity(Gravity.CENTER)

        val params = window?.attributes

        // The width is 75% of the screen width; a 1080 px wide screen gives 810, and the height is
        // left as the window's.
        params?.width = (ScreenUtil.getScreenWidth() * 0.75).toInt()

        // The views are wired on every show, so values changed between shows are picked up the
        // next time the dialog is shown.
        setOnShowListener {
            findViewById<TextView>(R.id.button1)?.setOnClickListener {
                // The dialog is dismissed before the listener runs, and the listener receives this
                // dialog itself.
                dismiss()
                listener1?.onClick2(this)
            }

            findViewById<TextView>(R.id.button2)?.setOnClickListener {
                dismiss()
                listener2?.onClick2(this)
            }

            // A null field leaves the layout's own text in place.
            text1?.apply {
                findViewById<TextView>(R.id.text1).text = this
            }

            text2?.apply {
                findViewById<TextView>(R.id.text2).text = this
            }

            buttonText1?.apply {
               findViewById<TextView>(R.id.button1).text = this
            }

            buttonText2?.apply {
                findViewById<TextView>(R.id.button2).text = this
            }
        }
    }

    fun setOnButton1ClickListener(listener: OnLeaveDialogButtonClickListener): LeaveDialog {
        listener1 = listener
        return this
    }

    fun setOnButton2ClickListener(listener: OnLeaveDialogButtonClickListener): LeaveDialog {
        listener2 = listener
        return this
    }

    /**
     * The string is resolved at call time from the dialog's context resources.
     */
    fun setText2(@StringRes resId: Int): LeaveDialog {
        text2 = context.resources?.getString(resId)
        return this
    }

    internal interface OnLeaveDialogButtonClickListener {
        fun onClick2(dialog: LeaveDialog)
    }
}
