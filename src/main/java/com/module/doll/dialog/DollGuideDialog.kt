/*
 * Shows a one-time guide overlay from a ViewStub, inflating it on first show. The overlay contains
 * rules text in which the cash amount is drawn with a gradient span and bold style. Pressing the
 * guide button hides the overlay. Every dismiss call also runs the callback set through setAction,
 * so the caller can continue the game afterwards.
 */
package com.module.doll.dialog

import android.app.Activity
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.lanvelia.utils.isVisible
import com.lanvelia.utils.setVisible
import com.module.doll.R
import com.module.doll.span.GradientTextSpan

class DollGuideDialog(private val stubView: ViewStub, private val activity: Activity) : View.OnClickListener {

    private var rootView: View? = null

    private var action: (() -> Unit)? = null

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    private fun init() {
        rootView = stubView.inflate()?.apply {
            setVisible(false)
            setOnClickListener(this@DollGuideDialog)
            // The backdrop consumes taps so views beneath it can't be touched, and onClick ignores
            // them because only the button id closes the overlay.
            isClickable = true
            findViewById<View>(R.id.doll_guide_button)?.setOnClickListener(this@DollGuideDialog)

            val spannableString = SpannableString("2、抓羊获得随机积分和buff，积分最\n高可换取￥8.88元现金红包！")
            val span = GradientTextSpan()
            val start = spannableString.indexOf("￥8.88元")
            // The highlighted amount is six characters long (￥, 8, ., 8, 8, 元), so the span covers
            // exactly that range.
            val end = start + 6
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.doll_guide_desc2_tv).text = spannableString
        }
    }

    fun isShowing(): Boolean {
        // Returns false before the first show, because rootView is still null then.
        return rootView?.isVisible() ?: false
    }

    fun show() {
        if (rootView == null) {
            init()
        }

        rootView?.setVisible(true)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.doll_guide_button) {
            dismiss()
        }
    }

    fun dismiss() {
        rootView?.setVisible(false)
        // The action runs on every call, even if the overlay was already hidden.
        action?.invoke()
    }

}
