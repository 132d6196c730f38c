/*
 * Paints the plain background of a wheel: the constructor stores the size and theme, then builds
 * one fill paint that draw uses to cover the rectangle from (0,0) to (width,height). Subclasses
 * reuse the stored fields and replace draw.
 */
package com.module.library.widget.wheel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BaseWheelDrawable extends Drawable {
    public int width;
    public int height;
    public WheelView.WheelTheme config;
    public Paint backgroundPaint;

    public BaseWheelDrawable(int width, int height, WheelView.WheelTheme config) {
        this.width = width;
        this.height = height;
        this.config = config;

        initPaint();
    }

    /**
     * Final because it runs inside the constructor. A backgroundColor of -1 selects white, and
     * since -1 is also opaque white's int value, both give the same fill.
     */
    public final void initPaint(){
        backgroundPaint = new Paint();
        int color = config.backgroundColor;
        backgroundPaint.setColor(color == -1 ? Color.WHITE : color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
