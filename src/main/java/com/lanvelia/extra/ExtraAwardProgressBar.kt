/*
 * Draws a pill-shaped bar: a light track over the whole view, then a darker fill whose width is
 * the progress out of 30. setProgress clamps the value and asks for a redraw.
 */
package com.lanvelia.extra

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Progress towards the three extra red packets: 0 to 30, 10 per packet. */
class ExtraAwardProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var progress = 0f

    fun setProgress(progress: Float) {
        // Clamping means -5 draws as 0 and 45 draws as a full bar.
        this.progress = progress.coerceIn(0f, MAX)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of half the height makes both ends fully round.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = Color.parseColor("#FFFFE3C2")
        canvas.drawRoundRect(rect, radius, radius, paint)
        // Only the right edge moves. For example, progress 15 on a 300 px wide view fills to 150
        // px.
        rect.right = width * progress / MAX
        paint.color = Color.parseColor("#FFFF7A1A")
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    private companion object {
        const val MAX = 30f
    }
}
