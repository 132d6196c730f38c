/*
 * Draws a ring-shaped progress indicator on top of an ImageView. onMeasure fixes the ring radius
 * once, from the measured width minus half the stroke. On first draw the arc oval is built from
 * that radius and the view centre. Each onDraw paints a full track arc of mMaxAngle degrees in the
 * background color, then a sweep-gradient arc of currentSchedule / maxSchedule of that angle, both
 * starting at mStartAngle. Setters call invalidate so the next draw uses the new values, and
 * progress changes and clicks are reported through a StatusListener.
 */
package com.module.homelibrary.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.module.homelibrary.R

@SuppressLint("UseCompatLoadingForDrawables", "AppCompatCustomView", "ClickableViewAccessibility")
class PowerProgressBar : ImageView {

    /**圆的最大角度*/
    private var mMaxAngle = 360f

    /**起始角度*/
    var mStartAngle: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**背景颜色*/
    private var mBackgroundColor: Int = Color.GRAY

    /**进度条颜色*/
    private var mForegroundStartColor: Int = Color.RED

    /**进度条结束时颜色，与开始颜色将渐变*/
    private var mForegroundEndColor: Int = Color.RED

    /**进度条路线绘画 前景(进度)*/
    private val mBarBackgroundPaint = Paint()

    /**进度条路线绘画 背景*/
    private val mBarForegroundPaint = Paint()

    /**进度条路线半径*/
    private var mBarRadiusSize = 0f

    /**
     * Recomputed on every read from the current size with integer division, so a 301x301 view
     * gives (150,150).
     */
    private val mCenterPoint: Point
        get() {
            val centerX = width / 2
            val centerY = height / 2
            return Point(centerX, centerY)
        }

    /**
     * Lazy, so it is built once on the first draw and keeps that size afterwards: radius 142.5 at
     * centre (150,150) gives 7.5..292.5 on both axes.
     */
    private val mScheduleOval: RectF by lazy {
        val point = mCenterPoint
        val left = point.x - mBarRadiusSize
        val top = point.y - mBarRadiusSize
        val right = point.x + mBarRadiusSize
        val bottom = point.y + mBarRadiusSize
        RectF(left, top, right, bottom)
    }

    /**最大进度值**/
    var maxSchedule = 100

    /**目前进度值**/
    var currentSchedule = 50
        set(value) {
            field = value
            // No range check here, so a value above maxSchedule makes the progress sweep exceed
            // mMaxAngle; the listener is told on every assignment, even an unchanged value.
            listener.onScheduleChanged(value)
            invalidate()
        }

    /**背景颜色*/
    fun setBarBackgroundColor(@ColorInt color: Int) {
        mBackgroundColor = color
        invalidate()
    }

    /**进度条颜色*/
    fun setBarForegroundColor(@ColorInt startColor: Int, @ColorInt endColor: Int) {
        mForegroundStartColor = startColor
        mForegroundEndColor = endColor
        invalidate()
    }
    /**
     * Only a non-null listener is wrapped, so passing null leaves the previous click handler
     * installed; the wrapper calls the caller's listener first, then onBarClicked with the
     * progress at click time.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (l!=null){
            //转发点击事件并通知监听器
            super.setOnClickListener(object :OnClickListener{
                override fun onClick(view: View?) {
                    l.onClick(view)
                    /**点击事件*/
                    listener.onBarClicked(currentSchedule)
                }
            })
        }
    }

    /**
     * No-op default lets the progress setter and the click wrapper call it before
     * setStatusListener is used, including during construction.
     */
    private var listener:StatusListener = object : StatusListener {
        override fun onScheduleChanged(schedule: Int) {

        }

        override fun onBarClicked(schedule: Int) {

        }
    }
    /**监听各种状态*/
    fun setStatusListener(listener:StatusListener){
        this.listener = listener
    }

    /**监听器*/
    interface StatusListener {
        /**进度变化后的通知*/
        fun onScheduleChanged(schedule: Int)

        /**被点击了 给出当前进度值*/
        fun onBarClicked(schedule: Int)
    }

    override fun toString(): String {
        return "PowerProgressBar(MAX_SCHEDULE=$mMaxAngle, mMaxRewardSchedule=$maxSchedule, mCurrentSchedule=$currentSchedule, mRadiusBarSize=$mBarRadiusSize)"
    }

    constructor(ctx: Context) : super(ctx) {
        //抗锯齿
        mBarBackgroundPaint.isAntiAlias = true
        mBarBackgroundPaint.style = Paint.Style.STROKE
        mBarBackgroundPaint.strokeCap = Paint.Cap.ROUND
        mBarForegroundPaint.isAntiAlias = true
        mBarForegroundPaint.style = Paint.Style.STROKE
        mBarForegroundPaint.strokeCap = Paint.Cap.ROUND

        //设置空的点击/触摸监听
        setOnClickListener(OnClickListener { })
        // Returning false leaves touches to normal handling, so the empty click listener installed
        // just above, routed through the overridden setOnClickListener, makes onBarClicked fire
        // even when no caller sets a click listener.
        setOnTouchListener(OnTouchListener { _: View?, _: MotionEvent? -> false })

        //画笔样式
        mBarForegroundPaint.color = mBackgroundColor
        // mBarForegroundPaint draws the track in the background color and mBarBackgroundPaint
        // draws the progress; both get a 5dp stroke, e.g. 15px at density 3.
        mBarForegroundPaint.strokeWidth = dp2px(ctx,5f).toFloat()
        mBarBackgroundPaint.color = mForegroundStartColor
        mBarBackgroundPaint.strokeWidth = dp2px(ctx,5f).toFloat()

    }

    constructor(ctx: Context, attr: AttributeSet) : super(ctx, attr) {

        //抗锯齿
        mBarBackgroundPaint.isAntiAlias = true
        mBarBackgroundPaint.style = Paint.Style.STROKE
        mBarBackgroundPaint.strokeCap = Paint.Cap.ROUND
        mBarForegroundPaint.isAntiAlias = true
        mBarForegroundPaint.style = Paint.Style.STROKE
        mBarForegroundPaint.strokeCap = Paint.Cap.ROUND

        //设置空的点击/触摸监听
        setOnClickListener(OnClickListener { })
        setOnTouchListener(OnTouchListener { _: View?, _: MotionEvent? -> false })
        // Each read falls back to the value the field already holds, or to 5dp, 0, 360 and 50 for
        // stroke, start angle, max angle and progress.
        val array: TypedArray = ctx.obtainStyledAttributes(attr,R.styleable.PowerProgressBar)
        /**背景颜色*/
        mBackgroundColor = array.getColor(R.styleable.PowerProgressBar_barBackgroundColor,mBackgroundColor)
        /**进度条颜色*/
        mForegroundStartColor =
            array.getColor(R.styleable.PowerProgressBar_barForegroundStartColor,mForegroundStartColor)
        /**进度条结束时颜色，与开始颜色将渐变*/
        mForegroundEndColor =
            array.getColor(R.styleable.PowerProgressBar_barForegroundEndColor,mForegroundEndColor)
        /**画笔粗度*/
        mBarForegroundPaint.strokeWidth =
            array.getDimension(R.styleable.PowerProgressBar_barStroke,dp2px(ctx,5f).toFloat())
        // Track and progress always share one stroke width, which also sets the radius inset in
        // onMeasure.
        mBarBackgroundPaint.strokeWidth =
            mBarForegroundPaint.strokeWidth
        /**开始角度*/
        mStartAngle=
            array.getInteger(R.styleable.PowerProgressBar_barStartAngle,0).toFloat()
        /**最大角度*/
        mMaxAngle =
            array.getInteger(R.styleable.PowerProgressBar_barMaxAngle,360).toFloat()
        /**当前进度*/
        currentSchedule=
            array.getInteger(R.styleable.PowerProgressBar_barSchedule,50)
        // Recycled only after every attribute has been read.
        array.recycle()
        //画笔
        mBarForegroundPaint.color = mBackgroundColor
        mBarBackgroundPaint.color = mForegroundStartColor

    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        /**绘画**/
        drawProgressBar(canvas)
        // The ring is drawn before super.onDraw, so the ImageView's drawable is painted over it.
        super.onDraw(canvas)
    }

    /**
     * 绘制圆环形进度条   先绘制背景进度条(底色),再绘制进度条,确保进度条显示在底色之上
     * 进度条角度 = 当前进度 / 最大进度 * 最大角度
     */
    private fun drawProgressBar(canvas: Canvas?) {
        if (canvas != null) {
            // Reassigned on every draw so a later setBarBackgroundColor takes effect.
            mBarForegroundPaint.color = mBackgroundColor
            //画弧
            canvas.drawArc(mScheduleOval, mStartAngle, mMaxAngle, false, mBarForegroundPaint)
            //设置渐变
            mBarBackgroundPaint.shader = mSweepGradient

            //画弧
            canvas.drawArc(mScheduleOval, mStartAngle, radiusSchedule, false, mBarBackgroundPaint)
        }
    }

    /**
     * E.g. 50 / 100 * 360 = 180 degrees; float division means maxSchedule 0 gives Infinity, or NaN
     * when progress is also 0.
     */
    private val radiusSchedule:Float
        get(){
            return  currentSchedule.toFloat() / maxSchedule * mMaxAngle
        }

    /**设置梯度*/
    private val mSweepGradient: SweepGradient
        get() {
            // A new gradient is built on each draw, running from the end color at position 0 to
            // the start color at the progress fraction, e.g. 0.5 at half progress.
            val cradient =  SweepGradient(
                mCenterPoint.x.toFloat(),
                mCenterPoint.y.toFloat(),
                intArrayOf(
                    mForegroundEndColor, mForegroundStartColor
                ),
                floatArrayOf(0f, radiusSchedule / mMaxAngle)
            )
            val matrix = Matrix()
            //先做个偏移
            matrix.setRotate(mStartAngle - 10,
                mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat()
            )
            // The rotation is applied as the shader's local matrix, so it affects only this
            // gradient and not the canvas.
            cradient.setLocalMatrix(matrix)
            return cradient
        }

    /** 当前宽高， 进度条初始大小 **/
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        /** 宽 根据所设置的固定值(10dp/300dp等)精确测量 或者 match_parent  **/
        var width = MeasureSpec.getSize(widthMeasureSpec)

        /** 高 根据所设置的固定值(10dp/300dp等)精确测量 或者 match_parent  **/
        var height = MeasureSpec.getSize(heightMeasureSpec)

        /** 测量当前View的高/宽/最小值大小  最小不能小于2倍半径大小 **/
        if (width < mBarRadiusSize * 2f) {
            /** 2倍半径大小 **/
            width = (mBarRadiusSize * 2f).toInt()
        }
        // On the first pass the radius is still 0, so neither minimum applies until the radius has
        // been set.
        if (height < mBarRadiusSize * 2f) {
            /** 2倍半径大小  **/
            height = (mBarRadiusSize * 2f).toInt()
        }
        // Only width is raised; both specs below are built from width, so the view is square with
        // side max(width, height).
        if (width < height) {
            /** 如果当前宽小于高,则将高重新赋值给宽 **/
            width = height
        }

        /** 进度条宽 初始化  **/
        if (mBarRadiusSize == 0f) {
            /** 半径默认为 宽的一半 **/
            mBarRadiusSize = width / 2f

            /** 半径需要减去画笔宽度的一半 **/
            mBarRadiusSize -= mBarForegroundPaint.strokeWidth / 2f
        }

        /** 重新设置当前进度条view宽高,以较大者为准  **/
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(heightMeasureSpec))
        )
    }

    /**
     * dp 转 px
     */
    private fun dp2px(ctx: Context,dp: Float): Int {
        // Rounds to the nearest pixel: 5dp at density 2.75 gives 13.75, which becomes 14.
        val scale = ctx.resources.displayMetrics.density
        return Math.round(dp * scale)
    }
}
