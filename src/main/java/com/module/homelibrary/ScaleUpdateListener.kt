package com.module.homelibrary

import android.animation.ValueAnimator
import android.view.View

/**
 * 缩放的监听器
 *
 */
class ScaleUpdateListener(private val view: View) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // The same value drives both axes, so the view scales evenly about its pivot.
        view.scaleX = value
        view.scaleY = value
    }
}
