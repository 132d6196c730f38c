/*
 * A ProgressBar that draws a centred caption over the bar, with the text and colour chosen by the
 * integer passed to setState. For states 1 and 2 and 3 the text is fixed per state. State 2 adds
 * currentProgress as a percentage, and any other value gets the default caption. State 1 and any
 * value other than 2 or 3 force progress to 100 and draw white text. States 2 and 3 draw the
 * caption in an orange-red, then overlay a white copy clipped to the filled width, so the caption
 * changes colour where the progress reaches. setProgress mirrors its value into currentProgress,
 * which both the percentage and the clip width read.
 */
package com.lanvelia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.module.library.utils.DensityUtil;

public class UpgradeProgressBar extends ProgressBar {

    public Paint paint;
    public PorterDuffXfermode xfermode;
    public Context context;
    /**
     * Caption selector read in onDraw; it changes only through setState, which also triggers a
     * redraw.
     */
    public int state;
    public int currentProgress;


    public UpgradeProgressBar(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initPaint();
    }

    /**
     * With left alignment, the x passed to drawText is the text's left edge, which is what the
     * centring arithmetic in drawStatus expects. The SRC_IN mode keeps only pixels already
     * present, so a rectangle drawn with it recolours existing text and leaves empty areas empty.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DensityUtil.dp2px(context, 16.0F));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * For example, state 2 with currentProgress 42 yields "正在下载：42%".
     */
    public final String getStateText(int state) {
        String stateText = "立即升级";
        switch (state) {
            case 1:
                stateText = "立即安装";
                break;
            case 2:
                stateText = "正在下载：" + currentProgress + "%";
                break;
            case 3:
                stateText = "继续下载";
                break;
        }
        return stateText;
    }

    /**
     * Runs on every draw. For state 1 and the default branch it calls setProgress(100), which also
     * sets currentProgress to 100.
     */
    public final void setColorForState(int state) {
        switch (state) {
            case 1:
                setProgress(100);
                paint.setColor(Color.WHITE);
                break;
            case 2:
                paint.setColor(Color.parseColor("#FF5B3E"));
                break;
            case 3:
                paint.setColor(Color.parseColor("#FF5B3E"));
                break;
            default:
                setProgress(100);
                paint.setColor(Color.WHITE);
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStatus(canvas, state);
    }

    public final void drawStatus(Canvas canvas, int state) {
        setColorForState(state);
        String stateText = getStateText(state);
        Rect rect = new Rect();
        paint.getTextBounds(stateText, 0, stateText.length(), rect);
        // getTextBounds measures relative to the baseline, so centerY is usually negative. With
        // height 100 and bounds from -30 to 2, centerY is -14 and the baseline lands at 50 + 14 =
        // 64, which centres the glyphs vertically.
        float textY = getHeight() / 2 - rect.centerY();
        float textX = getWidth() / 2 - rect.centerX();
        canvas.drawText(stateText, textX, textY, paint);

        // These states show only the single plain caption, with no two-tone overlay.
        if (state == 4 || state == 0 || state == 1) {
            return;
        }

        // Redraw the text in white, clipped to the already-progressed part of the bar.
        Bitmap textBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.drawText(stateText, textX, textY, paint);
        paint.setXfermode(xfermode);
        paint.setColor(Color.WHITE);
        // The multiplication runs in int before converting to float. For example, progress 40 on a
        // 300 px bar gives 12000 / 100 = 120.
        float progressRight = currentProgress * getWidth() / 100;
        textCanvas.drawRect(new RectF(0, 0, progressRight, getHeight()), paint);
        // Outside the white rectangle the bitmap still holds orange text, which lands exactly on
        // the orange text already drawn.
        canvas.drawBitmap(textBitmap, 0, 0, null);

        // Clearing the xfermode stops the next frame's first drawText from being composited in
        // SRC_IN mode. Recycling frees the bitmap that is allocated on each draw.
        paint.setXfermode(null);
        if (!textBitmap.isRecycled()) {
            textBitmap.recycle();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // currentProgress is kept alongside the superclass value because the caption and clip
        // width read it directly.
        super.setProgress(progress);
        currentProgress = progress;
    }

    /**
     * The value is stored without validation, and invalidate schedules onDraw so the new caption
     * appears.
     */
    public synchronized void setState(int state) {
        this.state = state;
        invalidate();
    }
}
