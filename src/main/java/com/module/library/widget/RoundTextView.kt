/*
 * Text view that paints its own rounded-rectangle background, either a solid fill or a linear
 * gradient, with an optional stroke, then draws the text on top and dims while pressed. All
 * styling is read once from XML attributes in the constructor. onDraw sizes the shape from the
 * current width and height on each draw and keeps the gradient it first creates.
 */
package com.module.library.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.dalnora.basemodulelibrary.R

class RoundTextView : AppCompatTextView {

    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @ColorInt
    private var mStrokeColor = Color.WHITE//描边颜色
    private var mStrokeWidth = 10f//描边宽度
    @ColorInt
    private var mFillColor = Color.RED//填充颜色
    /**
     * Reset to the full view bounds at the start of every draw, because the stroke step insets it.
     */
    private var mRectF = RectF()//绘制区域
    private var mLinearGradient: LinearGradient? = null//渐变对象

    private var mHasPress = true//是否有点击事件
    private var mPressAlpha = 0.6f//按压透明度
    private var mNormalAlpha = 1f//正常透明度
    @ColorInt
    private var mStartColor = Color.WHITE //渐变开始颜色
    @ColorInt
    private var mEndColor = Color.WHITE   //渐变结束颜色
    private var mHasStroke = false        //是否需要绘制边框
    private var mRadius = 0f           //设置圆角半径
    /**
     * Any value other than 0 or 1 falls into the top-to-bottom gradient branch in onDraw.
     */
    private var mLinearType = 0           //0代表填充，1代表左右渐变，2代表上下渐变

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        var ta = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundTextView, 0, 0);
        try {
            mHasStroke = ta.getBoolean(R.styleable.RoundTextView_has_stroke, false)//是否需要边框
            mHasPress = ta.getBoolean(R.styleable.RoundTextView_has_press, true)//是否有点击事件
            mStrokeWidth = ta.getDimension(R.styleable.RoundTextView_stroke_width, 3f)//描边宽度
            // The -1 default makes onDraw use half the height, which gives a pill shape.
            mRadius = ta.getDimension(R.styleable.RoundTextView_radius, -1f)//圆角半径
            mFillColor = ta.getColor(R.styleable.RoundTextView_fill_color, Color.WHITE)//填充颜色
            mStrokeColor = ta.getColor(R.styleable.RoundTextView_stroke_color, Color.WHITE)//描边颜色
            mPressAlpha = ta.getFloat(R.styleable.RoundTextView_press_alpha, 0.7f)//按压透明度
            mNormalAlpha = ta.getFloat(R.styleable.RoundTextView_normal_alpha, 1f)//正常透明度
            mLinearType = ta.getInt(R.styleable.RoundTextView_linear_type, 0)
            mStartColor = ta.getColor(R.styleable.RoundTextView_start_color, Color.WHITE)//渐变开始颜色
            mEndColor = ta.getColor(R.styleable.RoundTextView_end_color, Color.WHITE)//渐变结束颜色
        } finally {
            ta.recycle()
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // With has_press false, alpha is never changed here.
        if(mHasPress)alpha = if (isPressed) mPressAlpha else mNormalAlpha
    }

    override fun onDraw(canvas: Canvas?) {
        // A radius above half the height, or not positive, becomes height/2. Example: with height
        // 40, a radius of 30 or -1 draws with 20.
        var radius = if(mRadius > height / 2 || mRadius <= 0)height / 2f else mRadius
        mRectF.apply {
            set(0f, 0f, width.toFloat(), height.toFloat())
        }
        if(mLinearType == 0){
            // 填充
            mPaint.color = mFillColor
            mPaint.style = Paint.Style.FILL
        }else{
            // 设置渐变
            if(mLinearGradient == null) {
                //左右开始
                mLinearGradient = when(mLinearType){
                    // The gradient is created only on the first gradient draw, so its endpoints
                    // take the width and height at that moment. Type 1 spans the full width from
                    // left to right.
                    1-> LinearGradient(0f, 0f,width.toFloat(), 0f, mStartColor, mEndColor, Shader.TileMode.CLAMP)
                    else-> LinearGradient(width / 2f, 0f,width/2f, height.toFloat(), mStartColor, mEndColor, Shader.TileMode.CLAMP)
                }
            }
           // With a shader set, the fill takes its colors from the gradient, not from the paint
           // color.
           mPaint.shader = mLinearGradient
           mPaint.style = Paint.Style.FILL
        }
        canvas?.drawRoundRect(mRectF,radius,radius,mPaint)
        //重置渐变
        mPaint.shader = null
        // The shader was cleared just above, so the stroke uses mStrokeColor instead of the
        // gradient.
        if (mHasStroke) {
            mPaint.style = Paint.Style.STROKE
            mPaint.color = mStrokeColor
            mPaint.strokeWidth = mStrokeWidth
            // The stroke is centered on the path, so insetting by half its width keeps it inside
            // the view. Example: a width of 3 insets 1.5 on each side, and the radius shrinks by
            // the same amount.
            mRectF.inset(mStrokeWidth / 2, mStrokeWidth / 2)
            canvas?.drawRoundRect(
                mRectF,
                radius - mStrokeWidth / 2,
                radius - mStrokeWidth / 2,
                mPaint
            )
        }
        // Text is drawn last, so it sits above the background and the stroke.
        super.onDraw(canvas)
    }
}
