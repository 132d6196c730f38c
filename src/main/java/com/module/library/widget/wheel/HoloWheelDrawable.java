/*
 * Draws the Holo wheel look: a solid fill plus two horizontal lines marking the middle slot, with
 * no shadows or edges. Theme values of -1 pick defaults for fill color, line width and line color.
 */
package com.module.library.widget.wheel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class HoloWheelDrawable extends BaseWheelDrawable {

    public Paint linePaint;
    public Paint fillPaint;
    public int itemHeight;
    public int shadowHeight;

    public HoloWheelDrawable(int width, int height, WheelView.WheelTheme config, int itemHeight, int shadowHeight) {
        super(width, height, config);
        this.itemHeight = itemHeight;
        this.shadowHeight = shadowHeight;
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        int color = config.backgroundColor;
        fillPaint.setColor(color == -1 ? Color.WHITE : color);
        linePaint = new Paint();
        int lineWidth = config.lineWidth;
        // A width of -1 falls back to a 3-pixel stroke; any other value, including 0, is used as
        // given.
        linePaint.setStrokeWidth(lineWidth != -1 ? lineWidth : 3.0F);
        int lineColor = config.lineColor;
        linePaint.setColor(lineColor == -1 ? WheelColors.BLUE : lineColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, fillPaint);

        if (shadowHeight != 0) {
            // Lines sit at itemHeight/2 and itemHeight/2+1 slots of shadowHeight pixels:
            // itemHeight 7 and shadowHeight 30 give y=90 and y=120.
            canvas.drawLine(0, itemHeight / 2 * shadowHeight, width, (itemHeight / 2) * shadowHeight, linePaint);
            canvas.drawLine(0, (itemHeight / 2 + 1) * shadowHeight, width, (itemHeight / 2 + 1) * shadowHeight, linePaint);
        }
    }

}
