/*
 * Keeps the first touch point of each gesture and compares every later move against it to decide
 * when the drag is vertical enough. The check runs in dispatchTouchEvent, so it sees each event
 * before this layout's own interception logic or its children do.
 */
package com.module.baiduNewslibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Requests that the parent not intercept touches once a mostly vertical drag exceeds the touch slop.
 */
class IntercepFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var touchSlop: Int = 0
    private var touchDownX: Float = 0.toFloat()
    private var touchDownY: Float = 0.toFloat()


    init {
        val cfg = ViewConfiguration.get(context)
        touchSlop = cfg.scaledTouchSlop
    }


    /**
     * Never consumes the event itself. A null event or any action other than DOWN or MOVE skips
     * the bookkeeping and goes straight to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = abs(touchDownY - ev.y)
                val deltaX = abs(touchDownX - ev.x)
                // Example with a slop of 24 px: a down at (100,100) and a move to (110,130) give
                // deltaY 30 and deltaX 10, so interception is disallowed. A move to (130,110) is
                // not.
                if (deltaY > deltaX && deltaY > touchSlop) {
                    requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


}
