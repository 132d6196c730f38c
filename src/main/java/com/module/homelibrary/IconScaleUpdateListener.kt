/*
 * Scales a view evenly: each animation frame copies the animator's Float value to both scaleX and
 * scaleY.
 */
package com.module.homelibrary

import android.animation.ValueAnimator
import android.view.View

/**
 * 缩放的监听器
 *
 */
class IconScaleUpdateListener(private val view: View) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, as ofFloat does.
        val value = animation.animatedValue as Float
        view.scaleX = value
        view.scaleY = value
    }
}
