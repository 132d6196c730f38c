/*
 * Holds one white single-line text view and cycles it through a list of strings. setTextStrings
 * shows the first string at once. startScroll then runs one runnable that reposts itself every 3
 * seconds and advances the index.
 */
package com.module.lotteryticket.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 单行文字轮播：每 3 秒自下而上换一条
 */
class LinearTransitionLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val textView = TextView(context)
    private var strings: List<String> = emptyList()
    private var index = 0
    private val next = object : Runnable {
        override fun run() {
            show(index + 1)
            postDelayed(this, 3000)
        }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        textView.setSingleLine()
        addView(textView)
    }

    fun setTextStrings(list: List<String>) {
        strings = list
        show(0)
    }

    fun startScroll() {
        removeCallbacks(next)
        // Removing the runnable first keeps at most one cycle pending when this is called again; a
        // list of one string or none never scrolls.
        if (strings.size > 1) postDelayed(next, 3000)
    }

    private fun show(i: Int) {
        if (strings.isEmpty()) return
        // The modulo wraps past the end; for example, with 3 strings, index 2 advances to 3 % 3 =
        // 0.
        index = i % strings.size
        textView.text = strings[index]
        // Starts one view height below and slides up over 300 ms.
        textView.translationY = height.toFloat()
        textView.animate().translationY(0f).setDuration(300).start()
    }

    override fun onDetachedFromWindow() {
        // Stops the cycle when the view leaves the window.
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
