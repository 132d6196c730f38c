/*
 * Shows one notice at a time from a list of single-line TextViews stacked in the middle of a
 * FrameLayout, and switches to the next every 3000 ms with a slide-up-and-fade transition.
 * setNoticeString rebuilds the children and calls play when there is more than one notice. play
 * and pause post or cancel NoticeRunnable on a main-looper Handler, and mIsPlaying records which
 * state is current. The color and size setters only change fields read by generateTextView and
 * onMeasure, so existing TextViews keep their old style until the list is set again.
 */
package com.module.homelibrary.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

class NoticeTextView : FrameLayout {
    private val DEFAULT_ANIMATION_DURATION = 1000L
    private val DEFAULT_NOTICE_SPACE = 3000L
    private val DEFAULT_TEXT_COLOR = Color.parseColor("#ff000000")
    private val mHandler = Handler(Looper.getMainLooper())
    private var mCurrentNoticeIndex = 0
    /**
     * The delay before the first switch and between later switches. With the 1000 ms enter
     * animation, each notice stays still for about 2000 ms.
     */
    private val mNoticeDuration = DEFAULT_NOTICE_SPACE
    private var mIsPlaying = false
    private var mTextColor = DEFAULT_TEXT_COLOR
    private var mTextSize = 30f

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr)

    private val mEnterAnimation: Animation = generateEnterAnimation()
    private val mExitAnimation: Animation = generateExitAnimation()
    private val mTextStrings = ArrayList<TextView>()
    /**
     * One LayoutParams instance is shared by every generated TextView, so all notices sit centred
     * on the same spot.
     */
    private val mTextViewLayoutParams: LayoutParams by lazy {
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Unless the height is EXACTLY, it is one line of text: font bottom minus top at mTextSize
        // pixels. A non-positive size gives 0, which resolveSize returns as-is under AT_MOST.
        // Width falls back to 300 px, or to the AT_MOST limit if that is smaller.
        val targetHeight = if (heightMode != MeasureSpec.EXACTLY && mTextSize > 0) {
            textPaint.textSize = mTextSize
            val fm = textPaint.fontMetrics
            (fm.bottom - fm.top).toInt()
        } else {
            0
        }
        setMeasuredDimension(
            View.resolveSize(300, widthMeasureSpec),
            View.resolveSize(targetHeight, heightMeasureSpec))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mIsPlaying) {
            // Detaching cleared the callbacks but left mIsPlaying true, so rotation restarts here
            // with a full wait. Clearing first prevents a second queued copy.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.postDelayed(mNoticeRunnable, mNoticeDuration)
        }
    }

    override fun onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private var mNoticeRunnable = NoticeRunnable()
    private val textPaint = TextPaint()

    fun setNoticeString(list: List<CharSequence>) {
        // An empty list is ignored, and the current notices keep rotating.
        if (list.isEmpty()) {
            return
        }
        // Stops the runnable first, so it cannot index into mTextStrings while the list is cleared
        // and refilled.
        pause()
        mTextStrings.forEach {
            it.clearAnimation()
        }
        removeAllViews()
        mTextStrings.clear()
        list.forEach {
            val textView = generateTextView(it)
            mTextStrings.add(textView)
            addView(textView)
        }
        mCurrentNoticeIndex = 0
        // Only the first notice starts visible; the rest stay GONE until the runnable reaches
        // them.
        mTextStrings[mCurrentNoticeIndex].visibility = View.VISIBLE
        // A single notice is shown without rotation, and pause has already cleared mIsPlaying.
        if (mTextStrings.size > 1) {
            play()
        }
        invalidate()
    }

    fun setNoticeTextColor(textColor: Int) {
        mTextColor = textColor
    }

    fun setNoticeTextSize(textSize: Float) {
        mTextSize = textSize
    }

    private fun generateExitAnimation(): Animation {
        val animationSet = AnimationSet(false)
        // Moves from its own place up by one full parent height while fading from 1 to 0.
        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_PARENT,
            -1.0f)
        val alphaAnimation = AlphaAnimation(1f, 0f)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        // The duration set on the AnimationSet applies to both child animations.
        animationSet.duration = DEFAULT_ANIMATION_DURATION
        return animationSet
    }

    fun pause() {
        if (!mIsPlaying) {
            return
        }
        mHandler.removeCallbacksAndMessages(null)
        mIsPlaying = false
    }

    fun play() {
        // This guard keeps repeated calls from restarting the countdown.
        if (mIsPlaying) {
            return
        }
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(mNoticeRunnable, mNoticeDuration)
        mIsPlaying = true
    }

    private fun generateTextView(content: CharSequence): TextView {
        return TextView(context).apply {
            layoutParams = mTextViewLayoutParams
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(mTextColor)
            visibility = View.GONE
            text = content
            if (mTextSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
            }
        }
    }

    private fun generateEnterAnimation(): Animation {
        val animationSet = AnimationSet(false)
        // Starts one parent height below its place and rises into it while fading in.
        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.RELATIVE_TO_PARENT,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0f)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = DEFAULT_ANIMATION_DURATION
        return animationSet
    }

    /**
     * Each run reschedules itself, so the cycle continues until pause, setNoticeString or
     * detaching clears the Handler.
     */
    inner class NoticeRunnable : Runnable {
        override fun run() {
            // 先隐藏
            mTextStrings[mCurrentNoticeIndex].let {
                // A GONE child with a running animation is still drawn by its parent, so the exit
                // slide stays visible until it ends.
                it.visibility = View.GONE
                it.startAnimation(mExitAnimation)
            }
            // 再取 mCurrentNoticeIndex 后一个
            mCurrentNoticeIndex++
            if (mCurrentNoticeIndex >= mTextStrings.size) {
                // Wraps around: with three notices, index 2 advances to 3 and resets to 0.
                mCurrentNoticeIndex = 0
            }
            mTextStrings[mCurrentNoticeIndex].let {
                it.visibility = View.VISIBLE
                it.startAnimation(mEnterAnimation)
            }
            // 等待
            mHandler.postDelayed(this, mNoticeDuration)
        }
    }
}
