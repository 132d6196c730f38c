/*
 * Draws a ship with a clamp hanging below it onto a canvas and drives the clamp's motion, without
 * being a View itself. init must run first to load the bitmaps and fix the track; after that, each
 * onDraw call asks caculateCurrentX for the position. Normally that position ping-pongs between
 * startX and endX by elapsed time. doHitAnimate and bomp override it for a grab or a blink, then
 * leave endHitX or goX set so the next frame rebases startTime and the sweep continues from where
 * the clamp stopped. The grab and miss animators lower and raise the clamp through offsetY, and a
 * grab carries the hit PrizeSprite up and posts a DollPresentEvent when it ends.
 */
package com.module.doll.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.animation.AccelerateDecelerateInterpolator
import com.lanvelia.utils.DensityUtil
import com.module.doll.R
import com.module.doll.event.DollPresentEvent
import org.greenrobot.eventbus.EventBus

class DollClampView {
    // 执抓上下浮动
    private var clampAnimating: Boolean = false


    // 起始X
    private var startX = 0F

    // 终点X
    private var endX = 0F


    /**
     * 夹子的起始位移
     */
    private var startY = 0F

    // 命中时夹子的起始X
    private var startHitX = 0F

    // 命中娃娃的X
    private var endHitX = 0F

    // 爆炸时夹子停留的X
    private var goX = -1F

    // 爆炸闪烁状态
    private var shapeLevel = 0

    //  爆炸动画状态
    private var bombing = false

    /**
     * Direction of the sweep: true runs from startX to endX, false runs back; caculateCurrentX
     * flips it each time a sweep completes.
     */
    private var forward = true

    /**
     * Wall-clock start of the current sweep; position comes from its distance to now, so shifting
     * it (resume, updateStartTimeOnAnimateEnd) moves the clamp along the path.
     */
    private var startTime: Long = 0

    /**
     * Last X computed by onDraw; doHitAnimate and bomp read it as the point where the grab or
     * blink starts.
     */
    private var currentX = 0f

    /**
     * How far the clamp hangs below the ship, driven by the grab and miss animators; 0 means
     * retracted, which suppresses the rope and the grab frames.
     */
    private var offsetY: Float = 0f

    /**
     * Ship height plus clamp bitmap height, set in init; drop lengths are measured from startY
     * plus this, the clamp's resting bottom.
     */
    private var totalDrawHeight = 0

    /**
     * Fraction of the grab animation from 0 to 1; it picks the clamp frame, drives the X tween and
     * decides when the doll is picked up.
     */
    private var hitClampProgress = 0F

    private lateinit var mContext: Context

    private lateinit var mShipBitmap: Bitmap

    private lateinit var mClampBitmap: Bitmap
    /**
     * 命中娃娃
     */
    private var mHitDollView: PrizeSprite? = null

    /**
     * One rectangle reused for clamp, rope and ship, reset before each draw.
     */
    private var mRectF = RectF()

    private lateinit var mPaint: Paint

    private var rectWidth = 0f

    private val interpolator = AccelerateDecelerateInterpolator()

    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Rope width, 3dp converted to pixels.
        rectWidth = DensityUtil.dp2px(3F)
    }


    fun setBombing(bombing: Boolean) {
        this.bombing = bombing
    }

    fun setClampAnimating(clampAnimating: Boolean) {
        this.clampAnimating = clampAnimating
    }

    // 根据当前位置反推往返移动的起始时间
    fun updateStartTimeOnAnimateEnd(x: Float) {
        // Example: startX 100, endX 500, x 300, forward gives percent 0.5, so startTime lands half
        // a move duration in the past and the next frame computes x 300 again, keeping the current
        // direction.
        if (forward) {
            val percent: Float = 1f * (x - startX) / (endX - startX)
            startTime = System.currentTimeMillis() - (percent * DollMachineView.DropTiming.getMoveDuration()).toLong()
        } else {
            // Going backward, the fraction is measured from endX, matching the reverse formula in
            // caculateCurrentX.
            val percent: Float = 1f * (endX - x) / (endX - startX)
            startTime = System.currentTimeMillis() - (percent * DollMachineView.DropTiming.getMoveDuration()).toLong()
        }
    }

    fun getHitXClampProgress(): Float {
        // The X tween finishes in the first 30% of the grab. Example: startHitX 200, endHitX 320,
        // progress 0.15 gives 0.5 and X 260; from 0.3 on, X stays at 320.
        val progress: Float = if (hitClampProgress <= 0.3F) {
            hitClampProgress / 0.3F
        } else {
            1F
        }
        return startHitX + (endHitX - startHitX) * progress
    }

    fun getHitDollView(): PrizeSprite? {
        return mHitDollView
    }

    fun isBombing(): Boolean {
        return bombing
    }

    fun isClampAnimating(): Boolean {
        return clampAnimating
    }

    fun setHitClampProgress(hitClampProgress: Float) {
        this.hitClampProgress = hitClampProgress
    }

    fun setHitDollView(hitDollView: PrizeSprite?) {
        mHitDollView = hitDollView
    }


    /**
     * Must run before onDraw or the grab animations, since the bitmaps are lateinit; it also
     * restarts the sweep timer at the current time.
     */
    fun init(context: Context, startX: Float, endX: Float, startY: Float) {
        this.startX = startX
        this.endX = endX
        this.startY = startY
        startTime = System.currentTimeMillis()
        mContext = context
        mShipBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_clamp_ship)
        mClampBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_clamp_00)
        mShipBitmap.width
        totalDrawHeight = mShipBitmap.height + mClampBitmap.height
    }

    /**
     * Maps hitClampProgress in 0.05 steps to clamp frames 01 to 18. The ranges share their end
     * points, so a boundary value takes the earlier branch. Both 0.3 to 0.35 and 0.35 to 0.4 give
     * frame 07, and 0.75 to 0.85 is one frame. Anything above 0.95 or below 0 gives frame 18. The
     * resource is decoded anew on every call.
     */
    fun getBitmapByHitClampProgress(): Bitmap {
        return if (hitClampProgress in 0.0F .. 0.05F) {
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_01)
        } else if (hitClampProgress in 0.05F..0.1F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_02)
        } else if (hitClampProgress in 0.1F..0.15F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_03)
        } else if (hitClampProgress in 0.15F..0.2F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_04)
        } else if (hitClampProgress in 0.2F..0.25F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_05)
        } else if (hitClampProgress in 0.25F..0.3F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_06)
        } else if (hitClampProgress in 0.30F..0.35F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_07)
        } else if (hitClampProgress in 0.35F..0.4F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_07)
        } else if (hitClampProgress in 0.4F..0.45F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_08)
        } else if (hitClampProgress in 0.45F..0.5F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_09)
        } else if (hitClampProgress in 0.5F..0.55F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_10)
        } else if (hitClampProgress in 0.55F..0.6F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_11)
        } else if (hitClampProgress in 0.6F..0.65F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_12)
        } else if (hitClampProgress in 0.65F..0.7F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_13)
        } else if (hitClampProgress in 0.7F..0.75F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_14)
        } else if (hitClampProgress in 0.75F..0.85F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_15)
        } else if (hitClampProgress in 0.85F..0.9F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_16)
        } else if (hitClampProgress in 0.9F..0.95F){
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_17)
        } else {
            BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_clamp_18)
        }

    }

    fun getCurrentX(): Float {
        return currentX
    }

    /**
     * The paint argument only reaches the dropped doll; clamp, rope and ship use mPaint. With a
     * null canvas nothing is drawn, but the position and the doll's collect still advance.
     */
    fun onDraw(canvas: Canvas?, paint: Paint){
        currentX = caculateCurrentX()

        var mClampBitmap1 = mClampBitmap
        // Grab frames show only while the clamp is lowered during an animation; at rest, the frame
        // loaded in init is drawn.
        if (offsetY > 0F && clampAnimating) {
            mClampBitmap1 = getBitmapByHitClampProgress()
        }
        val top = startY
        val clampWidth = mClampBitmap1.width
        val clampHeight = mClampBitmap1.height
        val ttop = top + mShipBitmap.height + offsetY

        // During a bomb, the clamp and ship are hidden while shapeLevel is 0, which produces the
        // blink.
        if (!bombing || shapeLevel != 0) {
            // 夹子
            mRectF.set(currentX - clampWidth / 2, ttop,
                currentX + clampWidth / 2, ttop + clampHeight)
            canvas?.drawBitmap(mClampBitmap1, null, mRectF, mPaint)
        }

        // 命中的娃娃跟随夹子
        mHitDollView?.let{
            // At 0.5 the animator reaches its middle keyframe, the lowest point of the drop, so
            // the doll is picked up there and drawn from the clamp's bottom edge on the way back
            // up.
            if (hitClampProgress >= 0.5f) {
                it.collect()
                it.drawDropped(canvas, paint, ttop + clampHeight)
            }
        }

        // The rope runs from the ship's bottom to the clamp's top, and only while the clamp is
        // lowered.
        if (offsetY > 0F) {
            val topY = top + mShipBitmap.height
            val bottomY: Float = topY + offsetY
            // 绳子
            mPaint.color = Color.WHITE
            // 绳子
            mRectF.set(currentX - rectWidth / 2, topY,
                currentX + rectWidth / 2, bottomY)
            canvas?.drawRect(mRectF, mPaint)
        }
        if (!bombing || shapeLevel != 0) {
            // 船
            mRectF.set(currentX - mShipBitmap.width / 2, top,
                currentX + mShipBitmap.width / 2, top + mShipBitmap.height)
            canvas?.drawBitmap(mShipBitmap, null, mRectF, mPaint)
        }

    }

    /**
     * There are three modes in priority order: bombing freezes X at goX, a held doll tweens X
     * toward the doll, and otherwise the time-based sweep applies. A non-positive tween result
     * leaves x at 0.
     */
    fun caculateCurrentX(): Float {
        var x: Float = 0F
        if (bombing) {
            // 爆炸状态，停在爆炸开始时的位置
            x = goX
        } else if (mHitDollView != null) {
            // 命中娃娃的时候，X轴跟随
            val bitmapX = getHitXClampProgress()
            if (bitmapX > 0) {
                x = bitmapX
            }
        } else {
            // endHitX still being set means a grab just ended: the sweep is rebased on the doll's
            // X and endHitX is cleared, so this runs once.
            if (endHitX > 0) {
                // 位移还没更新，此时位移更新
                updateStartTimeOnAnimateEnd(endHitX)
                endHitX = 0F
            }
            // The same happens at the end of a bomb. goX starts at -1 and is cleared to 0, so only
            // a finished blink at a positive X triggers the rebase.
            if (!bombing && goX > 0) {
                // 位移还没更新，此时位移更新
                updateStartTimeOnAnimateEnd(goX)
                goX = 0F
            }

            var passTime = System.currentTimeMillis() - startTime
            // Example: with a move duration of 2000 ms, 500 ms passed and a forward sweep from 100
            // to 500, x is 200. A negative passTime also takes the else branch.
            if (passTime < DollMachineView.DropTiming.getMoveDuration() && passTime >= 0) {
                val percent = 1f * passTime / DollMachineView.DropTiming.getMoveDuration()
                x = if (forward) {
                    startX + (endX - startX) * percent
                } else {
                    endX - (endX - startX) * percent
                }
            } else {
                // Once a sweep is complete, the clamp snaps to the end it reached, reverses
                // direction and restarts the timer.
                x = if (forward) {
                    endX
                } else {
                    startX
                }
                forward = !forward
                startTime = System.currentTimeMillis()
            }
        }

        return x
    }

    /**
     * 爆炸时夹子闪烁
     */
    fun bomp(duration:Int) {
        // goX pins the clamp where it is for the whole blink and, left positive afterwards,
        // triggers the sweep rebase in caculateCurrentX.
        goX = currentX
        val bombAnimator: ValueAnimator = ValueAnimator.ofInt(0, duration)
        bombAnimator.addUpdateListener {
            setBombing(true)
            val dt: Int = it.animatedValue as Int
            // The value alternates every 300 units of animated value: 0 to 299 gives 0 (hidden),
            // 300 to 599 gives 1 (shown), and so on.
            shapeLevel = (dt /300) % 2
        }
        bombAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setBombing(false)
                shapeLevel = 0
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                setBombing(true)
                shapeLevel = 1
            }
        })

        bombAnimator.duration = duration.toLong()
        bombAnimator.start()
    }

    /**
     * 执抓动画
     */
    fun doHitAnimate(hitDollView: PrizeSprite) {

        // While mHitDollView is set, caculateCurrentX follows the tween from startHitX to the
        // doll's X instead of sweeping.
        mHitDollView = hitDollView

        val points = hitDollView.getPosition()
        val endY = points[1]
        val endX = points[0]
        endHitX = endX
        startHitX = currentX

        // Drop length from the clamp's resting bottom to the doll's Y; for example, startY 50,
        // totalDrawHeight 150 and endY 600 give 400.
        val lengthY = endY - (startY + totalDrawHeight)

        // The value goes down to lengthY and back to 0, so the lowest point falls at the halfway
        // fraction.
        val objectAnimator = ValueAnimator.ofFloat(0F, lengthY, 0F)

        objectAnimator.addUpdateListener {
            val offset = it.animatedValue as Float
            offsetY = offset
            setHitClampProgress(it.animatedFraction)
        }
        objectAnimator.addListener(object : AnimatorListenerAdapter() {
            // Resetting offsetY and setting progress to 1 restores the resting clamp. The doll is
            // handed off through DollPresentEvent, marked stopped and released, which lets
            // caculateCurrentX resume sweeping.
            override fun onAnimationEnd(animation: Animator) {
                setClampAnimating(false)
                offsetY = 0F
                setHitClampProgress(1F)
                val hitDollView = getHitDollView()
                hitDollView?.let {
                    EventBus.getDefault().post(DollPresentEvent(it.present))
                    it.stopped = true
                    setHitDollView(null)
                }
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                setClampAnimating(true)
                offsetY = 0F
                setHitClampProgress(0F)
            }
        })
        objectAnimator.duration = DollMachineView.DropTiming.getClampDuration().toLong()
        objectAnimator.start()
    }

    /**
     * 失败，执行上下摆动
     */
    fun hitFailAnimate(endY: Float) {
        // Same drop and rise as a grab, but with no doll, no X tween and no progress update.
        val lengthY = endY - (startY + totalDrawHeight)

        val objectAnimator = ValueAnimator.ofFloat(0F, lengthY, 0F)

        objectAnimator.addUpdateListener {
            val offset = it.animatedValue as Float
            offsetY = offset
        }
        objectAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setClampAnimating(false)
                offsetY = 0F
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                setClampAnimating(true)
                offsetY = 0F
            }
        })
        objectAnimator.duration = DollMachineView.DropTiming.getClampDuration().toLong()
        objectAnimator.start()
    }

    fun resume(passTime: Long) {
        // Shifts the sweep start later by passTime, so that span is not counted as travel.
        startTime += passTime
    }
}
