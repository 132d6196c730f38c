/*
 * Watches every touch on an ad container without consuming it. On down and on up it tells the
 * listener whether the touch lies on the action view, then passes the event to the children as
 * usual.
 */
package com.lanvelia.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Holds an ad view and tells its listener whether a touch went down and came up on the action view.
 */
class AdContainerLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnTouchActionUpListener {
        fun onTouchActionDown(view: View, clicked: Boolean)
        fun onTouchActionUp(view: View, isMisclick: Boolean)
    }

    private var actionViewId = View.NO_ID
    private var listener: OnTouchActionUpListener? = null

    fun setActionViewId(id: Int) {
        actionViewId = id
    }

    fun setOnTouchActionUpListener(listener: OnTouchActionUpListener) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> listener?.onTouchActionDown(this, onActionView(ev))
            MotionEvent.ACTION_UP -> listener?.onTouchActionUp(this, onActionView(ev))
        }
        // The listener only observes; the children's handling and the returned result stay
        // unchanged.
        return super.dispatchTouchEvent(ev)
    }

    private fun onActionView(ev: MotionEvent): Boolean {
        // Searches this layout and its children. With no id set, or no view with that id, no touch
        // counts as being on it.
        val view = findViewById<View>(actionViewId) ?: return false
        val rect = Rect()
        return view.isShown && view.getGlobalVisibleRect(rect) && rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }
}
