/*
 * Text view that dims itself while pressed. It reads its pressed and normal alpha from the
 * RoundTextView styleable attributes.
 */
package com.module.library.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalnora.basemodulelibrary.R

class PressTextView : AppCompatTextView {

    private var mPressAlpha = 0.6f//按压透明度
    private var mNormalAlpha = 1f//正常透明度

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        var ta = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundTextView, 0, 0);
        try {
            // The attribute default of 0.7 always replaces the 0.6 field initializer.
            mPressAlpha = ta.getFloat(R.styleable.RoundTextView_press_alpha, 0.7f);//按压透明度
            mNormalAlpha = ta.getFloat(R.styleable.RoundTextView_normal_alpha, 1f);//正常透明度
        } finally {
            // The TypedArray is recycled in finally, so it is returned even if reading an
            // attribute throws.
            ta.recycle()
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // This runs on every drawable state change, including press and release, so alpha follows
        // the press state.
        alpha = if (isPressed) mPressAlpha else mNormalAlpha
    }
}
