/*
 * A FrameLayout that shows one line of a notice list at a time and swaps to the next every 3
 * seconds with 1-second slide-and-fade animations. setNoticeString rebuilds the child TextViews
 * and starts the loop only for two or more items; NoticeRunnable then hides the current child,
 * advances currentIndex cyclically, shows the next and reposts itself on a main-looper Handler.
 * pause and play guard the posted callback with isPlaying, and window attach and detach drop or
 * restore that callback. The color and size setters affect only children created by a later
 * setNoticeString call.
 */
package com.module.mealsignlibrary.view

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
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

class NoticeTextView : FrameLayout{
    private val animationDuration: Long = 1000
    private val defaultNoticeDuration: Long = 3 * 1000
    /**
     * noticeDuration is fixed at the default, so every swap happens 3,000 ms after the previous
     * one.
     */
    private val noticeDuration: Long = defaultNoticeDuration
    private val textViews: MutableList<TextView> = mutableListOf()
    private var currentIndex = 0
    /**
     * Built on the main looper, so every swap runs on the UI thread whichever thread called play.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var isPlaying = false
    private val noticeRunnable = NoticeRunnable()
    /**
     * All children share this one centered wrap-content LayoutParams instance, created on the
     * first createTextView call.
     */
    private val layoutParamsLazy = lazy { LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    ).apply { gravity = Gravity.CENTER } }
    private val defaultTextColor: Int = Color.parseColor("#ff000000")
    private var textColor: Int = defaultTextColor
    /**
     * Pixel size, applied with COMPLEX_UNIT_PX in createTextView and reused by onMeasure for the
     * line height.
     */
    private var textSize: Float = 30f
    private val textPaint: TextPaint = TextPaint()
    private val mTextViewLayoutParams: LayoutParams by layoutParamsLazy

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr)

    /**
     * These initializers still run during construction, since Kotlin runs property initializers
     * before secondary constructor bodies; each animation object is shared by every child.
     */
    private val enterAnimation:Animation = generateEnterAnimation()
    private val exitAnimation:Animation = generateExitAnimation()


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super.onMeasure measures the children; the view's own size is then replaced below.
        var heightMeasure = 0
        // Without an exact height, use the height of one line of text
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && textSize > 0) {
            textPaint.textSize = textSize
            val fontMetrics = textPaint.fontMetrics
            // Full font extent, e.g. top -32 and bottom 8 gives 40 px.
            heightMeasure = (fontMetrics.bottom - fontMetrics.top).toInt()
        }
        // Width asks for 300: UNSPECIFIED gives 300, AT_MOST 200 gives 200, EXACTLY gives the spec
        // size; an exact height spec wins over heightMeasure of 0.
        setMeasuredDimension(
            View.resolveSize(300, widthMeasureSpec), View.resolveSize(
                heightMeasure, heightMeasureSpec
            )
        )
    }

    fun setNoticeString(list: List<CharSequence>) {
        // An empty list leaves the current children and playback untouched.
        if (list.isEmpty()) {
            return
        }
        // Stopping first keeps a queued NoticeRunnable from indexing textViews while they are
        // cleared and rebuilt.
        pause()
        textViews.forEach{
            it.clearAnimation()
        }
        removeAllViews()
        textViews.clear()
        list.forEach{
            val textView = createTextView(it)
            textViews.add(textView)
            addView(textView)
        }
        currentIndex = 0
        val firstTextView = textViews[currentIndex]
        firstTextView.visibility = View.VISIBLE
        // A single notice stays static, and no runnable is posted.
        if (textViews.size > 1) {
            play()
        }
        invalidate()
    }

    fun setNoticeTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun setNoticeTextSize(textSize: Float) {
        this.textSize = textSize
    }

    private fun generateExitAnimation(): Animation {
        val set = AnimationSet(false)
        // Moves from its own position up by one full parent height while fading out.
        val translateAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -1f)
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        set.addAnimation(translateAnimation)
        set.addAnimation(alphaAnimation)
        set.duration = animationDuration
        return set
    }

    private fun createTextView(notice: CharSequence): TextView {
        val textView = TextView(context)
        textView.layoutParams = mTextViewLayoutParams
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(textColor)
        textView.visibility = View.GONE
        textView.text = notice
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        return textView
    }

    fun pause() {
        if (!isPlaying) return
        handler.removeCallbacksAndMessages(null)
        isPlaying = false
    }

    fun play() {
        if (isPlaying) return
        // Dropping pending posts keeps at most one runnable queued; the first swap comes after
        // noticeDuration.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(noticeRunnable, noticeDuration)
        isPlaying = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching removes callbacks but leaves isPlaying true, so reattaching restarts the
        // cycle.
        if (isPlaying) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(noticeRunnable, noticeDuration)
        }
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    inner class NoticeRunnable: Runnable {
        override fun run() {
            // currentIndex wraps around, e.g. with 3 notices it goes 0, 1, 2, 0.
            val currentTextView = textViews[currentIndex]
            currentTextView.visibility = View.GONE
            currentTextView.startAnimation(exitAnimation)
            currentIndex += 1
            if (currentIndex >= textViews.size) {
                currentIndex = 0
            }
            val nextTextView = textViews[currentIndex]
            nextTextView.visibility = View.VISIBLE
            nextTextView.startAnimation(enterAnimation)
            // Reschedules itself, so the loop ends only through pause, setNoticeString or detaching.
            handler.postDelayed(this, noticeDuration)
        }
    }

    private fun generateEnterAnimation(): Animation {
        val set = AnimationSet(false)
        // Starts one parent height below and rises to its own position while fading in.
        val translateAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f)
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        set.addAnimation(translateAnimation)
        set.addAnimation(alphaAnimation)
        set.duration = animationDuration
        return set
    }
}
