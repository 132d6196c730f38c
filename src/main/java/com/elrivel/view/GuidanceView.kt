/*
 * Draws a translucent overlay over the whole view and cuts a hole at a highlighted rectangle. The
 * hole is either rectangular, made by clipping, or a circle whose radius shrinks by animation.
 * Once the shrink ends, a tip image appears above or below the hole and a hand image at its
 * center. setClipRect sets the target and starts the shrink; RadiusUpdateListener writes
 * roundRadius and invalidates, so onDraw repaints every frame. onDraw needs bgBmp, which onLayout
 * builds, so layout must come first. A press inside the rectangle starts a 300 ms fade that hides
 * the view and notifies listener; every other touch is consumed, and blockUser turns the overlay
 * transparent while still consuming touches.
 */
package com.elrivel.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.lanvelia.utils.DensityUtil
import com.lanvelia.utils.visible
import com.wealth.battery.R
import kotlin.math.min

/**
 * 功能 :  新手引导蒙层
 **/

class GuidanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    /**
     * Notified through onGuidanceFinished only after the fade-out animation has ended.
     */
    var listener: GuidanceListener? = null

    // 对外设置是否为阻塞点击模式
    private var isBlocking: Boolean = false

    // 对外设置是否可以调用点击
    private var canCheckClick: Boolean = false

    // 是否圆形蒙层
    private var isRoundMask: Boolean = false

    // 圆形蒙层做 zoom 的动画是否已经完成
    private var isMaskAnimationFinish = false

    // 要挖空的区域
    private var clipRect: Rect? = null

    // 圆形蒙层的半径大小
    private var roundRadius: Float = 0f

    // 是否在 area 顶部绘制 tips
    private var isDrawTipsOnTop = true

    // tips 图
    private var tipsBitmap: Bitmap? = null

    /**
     * Built in onLayout at the view's size; onDraw reading it before the first layout throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bgBmp: Bitmap

    /**
     * Rebuilt on every draw while clipRect is set, at the current roundRadius.
     */
    private var roundBitmap: Bitmap? = null

    /**
     * Holds the canvas of the latest round bitmap; it is only assigned here, never read.
     */
    private var roundCanvas: Canvas? = null

    /**
     * The default black color is fully opaque, so circles drawn with this paint erase completely
     * under DST_OUT.
     */
    private val defaultPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //挖洞画笔
    private val mRoundPaint = Paint().apply {
        // DST_OUT keeps the destination only where the source is transparent, so drawing the
        // circle bitmap with this paint clears the overlay inside the circle.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    /**
     * 手的 bitmap
     */
    private val handBitmap = BitmapFactory.decodeResource(resources, R.drawable.guidance_tips_hand)

    /**
     * Records whether the last ACTION_DOWN landed inside clipRect, so ACTION_UP dismisses only for
     * a press that started inside.
     */
    private var isDispatchTouch: Boolean = false

    /** 设置 高亮区块的矩形 */
    fun setClipRect(rect: Rect, dispatchTouch: Boolean = false, roundMask: Boolean = false) {
        // Setting a target always leaves block mode.
        isBlocking = false
        this.clipRect = rect
        this.isRoundMask = roundMask
        this.canCheckClick = dispatchTouch
        // Must follow the clipRect assignment because the animation reads it; each call restarts
        // the shrink and hides the tip and hand until it ends.
        startTipAnimation()
        postInvalidate()
    }

    /**
     * 显示蒙层并阻塞用户操作
     * */
    fun blockUser() {
        this.clipRect = null
        visible = true
        isBlocking = true
    }

    /**
     * 设置引导提示语
     * */
    fun setTips(tipsResId: Int = 0, onTop: Boolean = true) {
        // A resource id of 0 clears the tip image.
        this.tipsBitmap = if (tipsResId == 0) {
            null
        } else {
            BitmapFactory.decodeResource(resources, tipsResId)
        }
        this.isDrawTipsOnTop = onTop
    }

    private fun makeBg(w: Int, h: Int): Bitmap {
        // 创建一个和控件大小一样的Bitmap
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = 0xffe91e63.toInt()
        // 0x99 alpha is 153/255, roughly 60 percent black.
        canvas.drawColor(Color.parseColor("#99000000"))
        return bmp
    }

    private fun makeRound(centerX: Float, centerY: Float, radius: Float): Bitmap {
        // 创建一个和控件大小一样的Bitmap
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp).apply {
            roundCanvas = this
        }
        // The circle sits in view coordinates on an otherwise transparent bitmap, so DST_OUT
        // leaves the overlay untouched outside it.
        canvas.drawCircle(centerX, centerY, radius, defaultPaint)
        return bmp
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888)
        // Recreated on each layout pass so the overlay always matches the current size.
        bgBmp = makeBg(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Offscreen layer confines DST_OUT erasing to the overlay drawn here rather than whatever
        // lies behind the view; restore composites it.
        canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), defaultPaint)

        // 阻塞模式
        if (isBlocking) {
            // Draws nothing visible, yet onTouchEvent still consumes every touch since blockUser
            // cleared clipRect.
            canvas.drawColor(Color.TRANSPARENT)
            canvas.restore()
            return
        }

        // 方块蒙层：挖空高亮区域
        if (!isRoundMask) {
            clipRect?.let {
                // DIFFERENCE keeps the background out of the rectangle, giving a rectangular hole.
                canvas.clipRect(it, Region.Op.DIFFERENCE)
            }
        }

        // 绘制一层背景就好了
        canvas.drawBitmap(bgBmp, 0f, 0f, defaultPaint)

        // 圆形蒙层，用 DST_OUT 混合模式挖出圆形透明区域
        clipRect?.let {
            // The circle is drawn in both modes; in rectangle mode the clip still limits its
            // erasing to outside the rectangle.
            roundBitmap = makeRound(it.centerX().toFloat(), it.centerY().toFloat(), roundRadius)
            canvas.drawBitmap(roundBitmap!!, 0f, 0f, mRoundPaint)
            if (isMaskAnimationFinish) {
                tipsBitmap?.let { bmp ->
                    val offsetY =
                        if (isDrawTipsOnTop) it.top.toFloat() - bmp.height - DensityUtil.dp2px(4f) else it.bottom.toFloat() + DensityUtil.dp2px(4f)
                    // Example: centerX 540 and tip width 200 give offsetX 440.
                    val offsetX = it.centerX().toFloat() - bmp.width / 2f // 图片居中
                    canvas.drawBitmap(bmp, offsetX, offsetY, defaultPaint)
                }
            }
        }
        canvas.restore()

        if (isMaskAnimationFinish) {
            clipRect?.let {
                // Drawn after restore, outside the layer; the hand's top-left corner sits at the
                // rectangle's center.
                canvas.drawBitmap(handBitmap, it.centerX().toFloat(), it.centerY().toFloat(), defaultPaint)
            }
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        clipRect?.let {
            // Bounds are inclusive, so a touch exactly on an edge counts as inside.
            val inRegion = event.x in it.left.toFloat()..it.right.toFloat() &&
                    event.y in it.top.toFloat()..it.bottom.toFloat()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isDispatchTouch = inRegion
                    // With click-through enabled, the press dismisses on ACTION_DOWN instead of
                    // waiting for ACTION_UP.
                    if (inRegion && canCheckClick) {
                        disappear()
                        return super.onTouchEvent(event)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Both down and up must be inside; a press that starts outside never
                    // dismisses.
                    if (isDispatchTouch && inRegion) {
                        disappear()
                        return super.onTouchEvent(event)
                    }
                }

                else -> {
                    // Moves, cancels and other actions are swallowed so nothing beneath receives
                    // them.
                    return true
                }
            }
        }
        // Without a target, as in block mode, every touch is consumed.
        return true
    }

    /**
     * 淡出，结束蒙层
     * */
    private fun disappear() {
        // Fades alpha from 1 to 0 over 300 ms through AlphaUpdateListener.
        val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
        animator.duration = 300 //时长
        animator.addUpdateListener(AlphaUpdateListener()) //添加监听器
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Alpha is restored so the view is fully opaque when shown again.
                alpha = 1.0f //动画结束之后设置alpha值为1.0
                visible = false // 设置GONE状态
                listener?.onGuidanceFinished()
            }
        })
        animator.start()
    }

    private fun startTipAnimation() {
        val minRadius = clipRect?.let {
            // Example: a 300 x 200 rectangle gives a final radius of 100.
            min(it.width(), it.height()) / 2f
        } ?: 0f
        // Starts at the view height capped at 1920; height 1600 animates the radius from 1600 down
        // to minRadius.
        val animator = ValueAnimator.ofFloat(1920.0f.coerceAtMost(height.toFloat()), minRadius)
        animator.duration = 800 //时长
        // Factor 2 starts slowly and speeds up, so the circle closes quickly near the end.
        animator.interpolator = AccelerateInterpolator(2f)
        animator.addUpdateListener(RadiusUpdateListener()) //添加监听器
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                isMaskAnimationFinish = true
            }
        })
        // Reset before start so the tip and hand stay hidden while the circle shrinks.
        isMaskAnimationFinish = false
        animator.start()
    }

    internal inner class AlphaUpdateListener : ValueAnimator(),
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // The cast relies on the animator having been built with ofFloat.
            alpha = animation?.animatedValue as Float //对alpha赋值
            postInvalidate()
        }
    }

    internal inner class RadiusUpdateListener : ValueAnimator(),
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            roundRadius = animation?.animatedValue as Float //对半径赋值
            postInvalidate()
        }
    }

}
