/*
 * Adds a press effect to any view through a touch listener that animates its scale down and back.
 */
package app.clean.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object ViewUtils {
    /** Shrinks the view to [scale] while pressed. */
    @SuppressLint("ClickableViewAccessibility")
    fun addClickScale(view: View, scale: Float, duration: Long) {
        // The listener replaces any touch listener already set on the view.
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
                // Cancel is handled like up, so a drag off the view still restores it to full
                // size.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
            }
            // Returning false leaves the event unconsumed, so the view's click handling still
            // runs.
            false
        }
    }
}
