/*
 * Draws its text with a horizontal two-color gradient that spans the view's measured width,
 * centering the text by its measured bounds rather than by the layout's gravity.
 */
package com.model.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientColorTextView extends AppCompatTextView {
    public LinearGradient gradient;
    public Paint paint;
    public int viewWidth = 0;
    public Rect textBounds;

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBounds = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        viewWidth = this.getMeasuredWidth();
        paint = this.getPaint();
        String text = this.getText().toString();
        // Measures the current text with the view's own paint, so the draw position below can
        // center it; textBounds is allocated once in the constructor and reused on every draw.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        gradient = new LinearGradient(0, 0, viewWidth, 0,
                new int[]{0xFFFFB846, 0xFFFCCD86},
                null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // Horizontal position is the midpoint minus half the text width, shifted 3 pixels left,
        // e.g. width 200 and text width 60 give x = 100 - 30 - 3 = 67; the baseline sits half the
        // text height below the vertical midpoint.
        canvas.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2 - 3,
                getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
    }

}
