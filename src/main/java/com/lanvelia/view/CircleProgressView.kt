/*
 * Draws one centred ring sized to the view's shorter side.
 */
package com.lanvelia.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A ring drawn inside the view's bounds.
 */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.parseColor("#FF7A1F")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke straddles the radius. In a 100×60 view the radius is 24 and the ring spans 21
        // to 27 from the centre; views whose shorter side is 12 or less draw nothing.
        val radius = minOf(width, height) / 2f - paint.strokeWidth
        if (radius > 0) canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
