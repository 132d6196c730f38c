/*
 * Draws a reward progress bar. A background bitmap is stretched over the view, and a white rounded
 * fill covers progress percent of the width. Up to three dots sit at 15.7%, 57% and 98% of the
 * width, one for each level reached. A dot is gray if its index is in mTakeIndex and yellow
 * otherwise. updateBoxRewardCount maps energy onto progress piecewise, so each level's segment
 * ends near the next dot. onLayout builds the dot gradients that onDraw selects.
 */
package com.module.doll.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.lanvelia.utils.DensityUtil
import com.module.doll.R
import com.module.gamevaluelibrary.data.GameDoll

class ResultStartLevelView(context: Context?, attr: AttributeSet?) : View(context, attr) {

    private var yellowShader: LinearGradient? = null
    private var grayShader: LinearGradient? = null
    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bitmapBg =
            BitmapFactory.decodeResource(resources, R.drawable.ic_doll_result_star_bg)
    /**
     * Changing this set does not redraw, so a redraw must follow, for example through
     * updateBoxRewardCount.
     */
    var mTakeIndex = HashSet<Int>()
    private var rect = RectF()
    /**
     * Until updateBoxRewardCount runs, the bar draws full with all three dots.
     */
    private var level = 3
    private var progress = 100

    /**
     * Level 0 maps onto 0–16, level 1 onto 16–58, level 2 onto 58–98 and level 3 to 100, using
     * integer division. For needs 100, 300 and 600 with 200 energy at level 1, the result is
     * 100*42/200+16 = 37. Without exactly three awards, or with a level outside 0–3, progress
     * stays 0.
     */
    fun updateBoxRewardCount(level: Int, haveEnergy:Int, boxAwards: List<GameDoll.BoxAward>?) {
        this.level = level
        progress = 0
        boxAwards?.let {
            if (it.size == 3) {
                when {
                    level == 0 -> {
                        progress = haveEnergy * 16 / boxAwards[0].needEnergy
                    }
                    level == 1 -> {
                        progress =
                            (haveEnergy - boxAwards[0].needEnergy) * 42 / (boxAwards[1].needEnergy - boxAwards[0].needEnergy) + 16
                    }
                    level == 2 -> {
                        progress =
                            (haveEnergy - boxAwards[1].needEnergy) * 40 / (boxAwards[2].needEnergy - boxAwards[1].needEnergy) + 58
                    }
                    level == 3 -> {
                        progress = 100
                    }
                }
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Clears the dot gradient left on the shared paint by the previous frame, which would
        // otherwise override the white fill colour.
        paint.shader = null
        rect.set(0f,0f,width.toFloat(), height.toFloat())
        canvas?.drawBitmap(bitmapBg, null, rect, paint)
        var top = DensityUtil.dp2px(2f)
        // For example, a width of 300 px at progress 37 fills to x = 111.
        var right = width.toFloat() * progress / 100

        // Insets the fill by 2dp at top and bottom, and a corner radius of half its height makes
        // both ends fully round.
        rect.set(0f, top, right, height - DensityUtil.dp2px(2f))
        paint.color = Color.WHITE
        canvas?.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint)


        var left = width * 15.7f / 100
        if(level >= 1){
            paint.shader = if(mTakeIndex.contains(0))grayShader else yellowShader
            drawDot(canvas, left)
        }

        if(level >= 2){
            left = width * 57f / 100
            paint.shader = if(mTakeIndex.contains(1))grayShader else yellowShader
            drawDot(canvas, left)
        }

        if(level >= 3){
            left = width * 98f / 100
            paint.shader = if(mTakeIndex.contains(2))grayShader else yellowShader
            drawDot(canvas, left)
        }
    }

    /**
     * The 4dp-radius dot is centred on cx. Translating by cx minus radius places the 0–8dp
     * gradient exactly across it.
     */
    private fun drawDot(canvas: Canvas?, cx: Float) {
        val radius = DensityUtil.dp2px(4f)
        canvas?.save()
        canvas?.translate(cx - radius, 0f)
        canvas?.drawCircle(radius, height.toFloat() / 2, radius, paint)
        canvas?.restore()
    }

    /**
     * Both shaders depend only on density, not on view size, yet they are rebuilt on every layout
     * pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each gradient spans x 0 to 8dp and clamps; each dot is drawn with the canvas
        // translated so it covers that span. Before the first layout the shaders are null and dots draw
        // plain white.
        yellowShader = LinearGradient(
            0f,
            0f,
            DensityUtil.dp2px(8f),
            0f,
            Color.parseColor("#FFFFDD99"),
            Color.parseColor("#FFFFB54D"),
            Shader.TileMode.CLAMP
        )

        grayShader = LinearGradient(
            0f, 0f,
            DensityUtil.dp2px(8f), 0f,
            Color.parseColor("#FFE6E6E6"),
            Color.parseColor("#FFB3B3B3"),
            Shader.TileMode.CLAMP
        )
    }
}
