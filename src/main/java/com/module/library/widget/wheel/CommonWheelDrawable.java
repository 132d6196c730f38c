/*
 * Draws the Common wheel look: a background fill and, when shadowHeight is nonzero, a highlighted
 * middle band with dividers, gradient shadows at top and bottom, and vertical edge lines. The
 * superclass constructor runs first, then itemHeight and shadowHeight are stored and the extra
 * paints built, so draw needs no further setup. Each step paints over the ones before it.
 */
package com.module.library.widget.wheel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

public class CommonWheelDrawable extends BaseWheelDrawable {

    public Paint selectedPaint;
    public Paint dividerPaint;
    public Paint edgePaint;
    public int itemHeight;
    public int shadowHeight;
    /**
     * The gradient runs from the first color at its start edge through the rest; both shadows
     * share this array and differ only in direction.
     */
    public static final int[] SHADOW_COLORS = new int[]{0xff111111, 0xaaaaaa, 0xaaaaaa};
    public GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
    public GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
    public Paint backgroundPaint2;

    public CommonWheelDrawable(int width, int height, WheelView.WheelTheme config, int itemHeight, int shadowHeight) {
        super(width, height, config);
        this.itemHeight = itemHeight;
        this.shadowHeight = shadowHeight;
        initPaints();
    }

    private void initPaints() {
        // 背景颜色
        backgroundPaint2 = new Paint();
        int color = config.backgroundColor;
        // Here -1 in backgroundColor falls back to LIGHT_GRAY rather than the superclass's white.
        backgroundPaint2.setColor(color == -1 ? WheelColors.LIGHT_GRAY : color);
        // 选中颜色
        selectedPaint = new Paint();
        selectedPaint.setColor(WheelColors.TRANSLUCENT_GRAY);
        // 分隔线颜色
        dividerPaint = new Paint();
        dividerPaint.setColor(WheelColors.GRAY);
        dividerPaint.setStrokeWidth(2);
        // 边框颜色
        edgePaint = new Paint();
        edgePaint.setStrokeWidth(6);
        edgePaint.setColor(WheelColors.DARK_GRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint2);

        // Zero skips every overlay, leaving only the background fill.
        if (shadowHeight != 0) {

            // The band covers slot itemHeight/2 with integer division: itemHeight 5 and
            // shadowHeight 40 give 2*40=80 to 3*40=120.
            canvas.drawRect(0, itemHeight / 2 * shadowHeight, width, (itemHeight / 2 + 1) * shadowHeight, selectedPaint);
            canvas.drawLine(0, itemHeight / 2 * shadowHeight, width, (itemHeight / 2) * shadowHeight, dividerPaint);
            canvas.drawLine(0, (itemHeight / 2 + 1) * shadowHeight, width, (itemHeight / 2 + 1) * shadowHeight, dividerPaint);

            topShadow.setBounds(0, 0, width, shadowHeight);
            topShadow.draw(canvas);

            bottomShadow.setBounds(0, height - shadowHeight, width, height);
            bottomShadow.draw(canvas);

            canvas.drawLine(0, 0, 0, height, edgePaint);
            canvas.drawLine(width, 0, width, height, edgePaint);
        }
    }
}
