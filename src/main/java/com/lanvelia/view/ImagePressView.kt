/*
 * Fades the image to 70% opacity while pressed and restores it on release, by overriding
 * setPressed.
 */
package com.lanvelia.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button that dims while pressed.
 */
class ImagePressView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        alpha = if (pressed) 0.7f else 1f
    }
}
