/*
 * A draggable overlay button. Each move shifts its window through LogFloatWindow by the change in
 * raw screen coordinates, and a press that ends near where it began opens LogDetailActivity. The
 * last touch point is kept so showLogFloatBtn re-adds the window there.
 */
package com.syrenor.log

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

class LogFloatButton(context: Context) : FrameLayout(context) {
    private val TAG: String = "LogFloatButton"
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private val touchSlop: Int
    private val width: Int
    private val height: Int
    private var downRawX: Float = 0f
    private var downRawY: Float = 0f
    /**
     * The flag is needed because LogManager builds this button with the application context, which
     * is not an Activity.
     */
    val onClick: () -> Unit = {
        Intent(context, LogDetailActivity::class.java).also {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(it)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_btn, this)
        findViewById<ViewGroup>(R.id.container).also {
            width = it.layoutParams.width
            height = it.layoutParams.height
        }
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    fun closeLogFloatBtn() {
        LogFloatWindow.hideView()
    }

    fun showLogFloatBtn() {
        // The window reappears at the last raw touch position, or at 0,0 before any touch.
        LogFloatWindow.showView(this, lastX.toInt(), lastY.toInt())
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event?.rawX ?: 0f
                lastY = event?.rawY ?: 0f
                downRawX = event?.rawX ?: 0f
                downRawY = event?.rawY ?: 0f
                Log.d(TAG, "ACTION_DOWN event.x:$event.x,event.y:$event.y")
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val newX = event.rawX
                val newY =  event.rawY
                // Only the delta since the previous event is applied, so a move from raw x 100 to
                // 130 shifts the window 30 pixels right, whatever its current offset.
                val diffX = newX - lastX
                val diffY = newY - lastY
                Log.d(TAG, "ACTION_MOVE diffX:$diffX,diffY:$diffY")
                LogFloatWindow.moveView(this, diffX.toInt(), diffY.toInt())
                lastX = newX
                lastY = newY
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastX = event?.rawX ?: 0f
                lastY = event?.rawY ?: 0f
                // Movement under 10 pixels on both axes from the down point counts as a click; for
                // example, down at 200,300 and up at 205,296.
                if (Math.abs(lastX - downRawX) < 10 && Math.abs(lastY - downRawY) < 10) {
                    onClick()
                }
                return true
            }
        }
        return true
    }
}
