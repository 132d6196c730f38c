/*
 * startFly adds eight coin images to this layout, each placed at a random point inside the start
 * area and animated to the destination, with starts staggered by 40 ms. The caller fills
 * startLocation and sets the destination first. Window positions become local ones by subtracting
 * this layout's own window position. The listener hears onFlyStart before the set runs and
 * onFlyEnd after the coins are removed.
 */
package com.module.scratchlibrary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanvelia.global.util.ScreenUtil
import java.util.Random

/**
 * Overlay that flies a handful of coins from random points of a start area to a destination, both
 * in window coordinates.
 */
class CoinFlyFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface CoinFlyListener {
        fun onFlyStart()
        fun onFlyEnd()
    }

    /** x, width, y and height of the start area. */
    val startLocation = IntArray(4)
    /**
     * Starts as 0,0; setDestLocation keeps the caller's array itself.
     */
    private var destLocation = IntArray(2)
    private var listener: CoinFlyListener? = null
    private val random = Random()

    fun setCoinFlyListener(listener: CoinFlyListener) {
        this.listener = listener
    }

    fun setDestLocation(location: IntArray) {
        destLocation = location
    }

    fun startFly() {
        val own = IntArray(2)
        getLocationInWindow(own)
        val size = ScreenUtil.dp2px(24f)
        val animators = (0 until 8).map { i ->
            val coin = ImageView(context)
            coin.setImageResource(R.drawable.ggk_coin)
            addView(coin, LayoutParams(size, size))
            // coerceAtLeast(1) keeps nextInt's bound positive for a zero width. With startLocation
            // 100,200 and own x 0, x lands in 100..299.
            val x = startLocation[0] + random.nextInt(startLocation[1].coerceAtLeast(1)) - own[0]
            val y = startLocation[2] + random.nextInt(startLocation[3].coerceAtLeast(1)) - own[1]
            ObjectAnimator.ofPropertyValuesHolder(coin,
                PropertyValuesHolder.ofFloat("x", x.toFloat(), (destLocation[0] - own[0]).toFloat()),
                PropertyValuesHolder.ofFloat("y", y.toFloat(), (destLocation[1] - own[1]).toFloat())
            ).apply { startDelay = i * 40L }
        }
        // The duration of 600 applies to each coin, so with the last delay of 280 ms the whole set
        // ends after about 880 ms.
        AnimatorSet().apply {
            playTogether(animators)
            duration = 600
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Removes every child of this layout, not only the coins just added.
                    removeAllViews()
                    listener?.onFlyEnd()
                }
            })
            listener?.onFlyStart()
            start()
        }
    }
}
