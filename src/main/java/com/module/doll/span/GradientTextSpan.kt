/*
 * Replaces a text range with the same characters drawn in a horizontal two-colour gradient.
 * getSize measures the range with the given paint and stores the width. draw then uses that width
 * as the gradient length, so it relies on getSize having run first for the same range.
 */
package com.module.doll.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

class GradientTextSpan : ReplacementSpan() {

    private var textWidth: Int = 0

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        textWidth = paint.measureText(text, start, end).roundToInt()
        val metricsInt = paint.fontMetricsInt
        // Copying the paint's own metrics keeps the line height the same as it would be without
        // the span.
        fm?.let {
            fm.top = metricsInt.top
            fm.ascent = metricsInt.ascent
            fm.descent = metricsInt.descent
            fm.bottom = metricsInt.bottom
        }
        return textWidth
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val colors = intArrayOf(Color.parseColor("#FF4000"), Color.parseColor("#FFB399"))
        // The gradient runs from x + textWidth (first colour) back to x, following the span's
        // position; REPEAT tiles it beyond that width.
        paint.shader = LinearGradient(
            x + textWidth.toFloat(),
            0f,
            x,
            0f,
            colors,
            floatArrayOf(0f, 1f),
            Shader.TileMode.REPEAT
        )
        // Drawing at baseline y with the paint whose shader was just set gives the gradient fill,
        // and the paint's plain colour is ignored while a shader is set.
        canvas.drawText(text.toString(), start, end, x, y.toFloat(), paint)
    }
}
