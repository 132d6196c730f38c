/*
 * Draws a three-stage progress bar with a star marker for each level reached. updateBoxRewardCount
 * maps the energy onto a 0–100 count using the three thresholds in the award list, then
 * invalidates. onDraw paints the background, reveals the foreground bar up to count percent of the
 * width, and draws the stars. A star is gray when its index is in mTakeIndex and yellow otherwise.
 */
package com.module.doll.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.module.doll.R
import com.module.gamevaluelibrary.data.GameDoll

class StartLevelView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var level: Int = 0
    private var count: Int = 0
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * All four bitmaps are decoded once, when the view is built.
     */
    private var mBitmapBg = BitmapFactory.decodeResource(resources, R.drawable.ic_doll_star_bg)
    private var mBitmapFore = BitmapFactory.decodeResource(resources, R.drawable.ic_doll_star_fore_bg)
    private var mBitmapStartYellow = BitmapFactory.decodeResource(resources, R.drawable.ic_doll_star_yellow)
    private var mBitmapStartGray = BitmapFactory.decodeResource(resources, R.drawable.ic_doll_star_gray)
    /**
     * Holds the star indices 0–2 to draw gray. Changing it does not trigger a redraw by itself.
     */
    var mTakeIndex = HashSet<Int>()
    private var mRect = RectF()

    /**
     * The bar has fixed segments: level 0 covers 0–8, level 1 covers 8–52, level 2 covers 52–100,
     * and level 3 is 100. The count stays 0 if the list is null, does not have exactly 3 entries,
     * or the level is outside 0–3. Example: thresholds 100, 300 and 600 at level 1 with energy 200
     * give 100 * 44 / 200 + 8 = 30 in integer math.
     */
    fun updateBoxRewardCount(level: Int, energy: Int, list: List<GameDoll.BoxAward>?) {
        this.level = level
        this.count = 0
        list?.let {
            if (it.size != 3) return@let
            when (level) {
                0 -> {
                    //0-8
                    count = energy * 8 / it[0].needEnergy
                }
                1 -> {
                    //8-52
                    count = (energy - it[0].needEnergy) * 44 / (it[1].needEnergy - it[0].needEnergy) + 8
                }
                2 -> {
                    //52-100
                    count = (energy - it[1].needEnergy) * 48 / (it[2].needEnergy - it[1].needEnergy) + 52
                }
                3 -> {
                    count = 100
                }
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas?.drawBitmap(mBitmapBg, null, mRect, mPaint)
        canvas?.save()
        // The foreground is clipped to count percent of the width. Example: count 30 on a 500px
        // view shows 150px.
        canvas?.clipRect(0, 0, count * width / 100, height)
        canvas?.drawBitmap(mBitmapFore, null, mRect, mPaint)
        canvas?.restore()

        val dev = 100f
        // The stars start at 5.7%, 49.1% and 93.1% of the width. Each keeps its bitmap's own width
        // and is stretched to the view height.
        var left = width * 5.7f / dev
        if (level >= 1) {
            val bitmap = if (mTakeIndex.contains(0)) mBitmapStartGray else mBitmapStartYellow
            mRect.set(left, 0f, left + bitmap.width, height.toFloat())
            canvas?.drawBitmap(bitmap, null, mRect, mPaint)
        }
        if (level >= 2) {
            left = width * 49.1f / dev
            val bitmap = if (mTakeIndex.contains(1)) mBitmapStartGray else mBitmapStartYellow
            mRect.set(left, 0f, left + bitmap.width, height.toFloat())
            canvas?.drawBitmap(bitmap, null, mRect, mPaint)
        }
        if (level >= 3) {
            left = width * 93.1f / dev
            val bitmap = if (mTakeIndex.contains(2)) mBitmapStartGray else mBitmapStartYellow
            mRect.set(left, 0f, left + bitmap.width, height.toFloat())
            canvas?.drawBitmap(bitmap, null, mRect, mPaint)
        }
    }

}
