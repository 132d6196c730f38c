/*
 * Data Binding adapter that builds a rectangular GradientDrawable from layout attributes and sets
 * it as the view's background. Because requireAll is false, any subset of the attributes may be
 * bound, and the rest arrive as null or 0. Colors pass through toColor and the angle through
 * toOrientation. Each call replaces the background with a new drawable.
 */
package com.lanvelia.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.databinding.BindingAdapter
import com.lanvelia.global.GlobalApplication
import com.module.library.utils.DensityUtil

object GradientBindingAdapter {

    @JvmStatic
    @BindingAdapter(value = ["gradientStart", "gradientCenter", "gradientEnd", "solidColor", "cornerRadius", "gradientAngle", "strokeColor", "strokeWidth"], requireAll = false)
    fun setGradientBackground(
            view: View,
            gradientStart: Any?,
            gradientCenter: Any?,
            gradientEnd: Any?,
            solidColor: Any?,
            cornerRadius: Int,
            gradientAngle: Int?,
            strokeColor: Any?,
            strokeWidth: Int?
    ) {
        // 创建一个新的GradientDrawable对象
        val drawable = GradientDrawable()
        drawable.orientation = gradientAngle.toOrientation()

        // 设置纯色或渐变色
        solidColor?.let {
            // A solid color wins. A gradient needs both start and end, with center optional;
            // otherwise no color is set.
            drawable.setColor(it.toColor())
        } ?: run {
            gradientStart?.let {
                gradientEnd?.let {
                    gradientCenter?.also {
                        drawable.colors = intArrayOf(gradientStart.toColor(), it.toColor(), gradientEnd.toColor())
                    } ?: run {
                        drawable.colors = intArrayOf(gradientStart.toColor(), gradientEnd.toColor())
                    }
                }
            }
        }

        // 设置大小
        drawable.setSize(view.width, view.height)

        // 设置形状为矩形
        drawable.shape = GradientDrawable.RECTANGLE

        // 设置圆角
        drawable.cornerRadius = DensityUtil.dpToPx(GlobalApplication.application, cornerRadius).toFloat()
        // 边框
        strokeColor?.let {
            // Stroke width defaults to 1 dp when only a stroke color is bound.
            drawable.setStroke(DensityUtil.dpToPx(GlobalApplication.application, strokeWidth ?: 1), it.toColor())
        }

        // 将Drawable设置为视图的背景
        view.background = drawable
    }

    private fun Int?.toOrientation(): GradientDrawable.Orientation {
        return when (this) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.BOTTOM_TOP
            135 -> GradientDrawable.Orientation.BR_TL
            180 -> GradientDrawable.Orientation.RIGHT_LEFT
            225 -> GradientDrawable.Orientation.TR_BL
            270 -> GradientDrawable.Orientation.TOP_BOTTOM
            315 -> GradientDrawable.Orientation.TL_BR
            else -> {
                // Angles other than these eight multiples of 45, null included, give TOP_BOTTOM,
                // the same as 270.
                GradientDrawable.Orientation.TOP_BOTTOM
            }
        }
    }

    private fun Any.toColor(): Int {
        // Ints are used as-is, Strings go through Color.parseColor, which throws
        // IllegalArgumentException on an unknown string, and other types give 0, a fully
        // transparent color.
        return when (this) {
            is Int ->
                this
            is String ->
                Color.parseColor(this)
            else ->
                0
        }
    }
}
