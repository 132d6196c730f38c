/*
 * Draws a reward progress bar as two stacked children of equal size: a view holding the progress
 * background drawable and an ImageView with a small inner padding, both centered by the inherited
 * FrameLayout layout inside a size fixed in onMeasure.
 */
package com.lanvelia.reward

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanvelia.R
import com.lanvelia.global.util.ScreenUtil

class RewardProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    //进度
    val progress: Double = 0.5

    private val indicatorSize: Int = ScreenUtil.dp2px(188f)

    private val progressHeight = ScreenUtil.dp2px(13f)

    private val progressWidth = ScreenUtil.dp2px(30f)

    init {
        val view = View(context)
        val decorationView = View(context)
        decorationView.setBackgroundResource(R.drawable.bg_new_user_reward_progress)
        decorationView.layoutParams = LayoutParams(indicatorSize,progressHeight, Gravity.CENTER)
        addView(decorationView)

        val ivBar = ImageView(context)
        ivBar.layoutParams = LayoutParams(indicatorSize,progressHeight,Gravity.CENTER)
        // Both children share the same bounds, so this padding of 2.5dp at the sides and 2dp at
        // the top and bottom insets the ImageView's content within the decoration's background.
        ivBar.setPadding(ScreenUtil.dp2px(2.5f), ScreenUtil.dp2px(2f),ScreenUtil.dp2px(2.5f), ScreenUtil.dp2px(2f))
        addView(ivBar)
    }

    /**
     * With the constants this gives 218dp by 30dp, so each centered 188dp by 13dp bar has 15dp
     * free on each side and 8.5dp above and below.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        /**
         * 宽度 ＝ indicatorSize ＋ progressWidth
         * 高度 ＝ progressWidth 与 progressHeight 中的较大值
         */
        setMeasuredDimension(indicatorSize + progressWidth,maxOf(progressWidth,progressHeight))
        // The children keep their own fixed sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }
}
