/*
 * View helpers for visibility and a pressed-state alpha effect.
 */
package com.lanvelia.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

fun View.setVisible(visible: Boolean) {
    // GONE frees the layout space; isVisible is false for both INVISIBLE and GONE.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

@SuppressLint("ClickableViewAccessibility")
fun View.addClickAlpha(alpha: Float = 0.5f) {
    // Replaces any existing touch listener; returning onTouchEvent keeps normal click handling.
    setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Other actions, such as MOVE, leave alpha unchanged.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.alpha = alpha
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    view.alpha = 1f
                }
            }
            return view.onTouchEvent(event)
        }
    })
}
