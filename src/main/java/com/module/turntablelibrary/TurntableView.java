package com.module.turntablelibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lanvelia.global.GlobalApplication;
import com.lanvelia.global.util.ScreenUtil;
import com.module.gamevaluelibrary.data.AwardData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TurntableView extends View {

    public Bitmap bitmapJd100 = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_jd_100);
    public Bitmap bitmapJd50 = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_jd_50);
    public Bitmap bitmapAiqiyi = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_aiqiyi);
    public Bitmap bitmapTencent = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_tencent);
    public Bitmap bitmapCmcc = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_cmcc);
    public Bitmap bitmapTypeB = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_b);
    public Bitmap bitmapTypeC = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_c);
    public Bitmap bitmapTypeD = BitmapFactory.decodeResource(GlobalApplication.getApplication().getResources(), R.drawable.icon_turntable_type_d);

    public Paint wheelPaint;
    public Paint borderPaint;
    public Paint lightPaint;
    public Paint goldPaint;
    public Paint redPaint;
    public Paint orangePaint;
    public Paint textPaint;
    public Paint linePaint;
    public Paint dividerPaint;

    public int viewWidth;
    public int viewHeight;

    public int strokeWidth;
    public int outerRadius;
    public int innerRadius;
    public int centerOffset;
    public int margin;
    public int textGap;
    public int partCount;
    public float sweepAngle;

    public RectF wheelRect;
    public Rect giftRect;

    public Bitmap giftBitmap;
    public int giftScale;
    public int giftSize;

    public Rect iconRect;
    public int iconSize;
    public List<AwardData> awards;

    public int topIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;
    public int fourthIndex = -1;
    public int fifthIndex = -1;

    public final void initPaints() {
        iconSize = ScreenUtil.dp2px(10);
        giftSize = ScreenUtil.dp2px(34);
        centerOffset = ScreenUtil.dp2px(48);
        strokeWidth = ScreenUtil.dp2px(12);
        margin = iconSize;
        textGap = ScreenUtil.dp2px(3);

        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setColor(Color.parseColor("#FFBB4D"));
        wheelPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#FFF1D5"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setShadowLayer(ScreenUtil.dp2px(7), 0, 0, Color.parseColor("#5c6F1414"));

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(Color.parseColor("#FFF1D5"));
        lightPaint.setStyle(Paint.Style.FILL);

        goldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goldPaint.setStyle(Paint.Style.FILL);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setStyle(Paint.Style.FILL);

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN1451.ttf");
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(ScreenUtil.dp2px(22));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(ScreenUtil.dp2px(1.5f));

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#E5E1DB"));
        dividerPaint.setStyle(Paint.Style.FILL);

        wheelRect = new RectF();
        iconRect = new Rect();
        giftRect = new Rect();

        giftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_gift);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerRadius, borderPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, outerRadius, wheelPaint);

        if (partCount <= 0) return;
        canvas.rotate(180, viewWidth / 2, viewHeight / 2);
        for (int i = 0; i < partCount; i++) {
            AwardData awardData = awards.get(i);
            int type = awardData.getAwardType();
            int showType = awardData.getShowType();
            Paint itemPaint = null;
            Bitmap bmp = null;
            String goldString = "";

            if (i % 2 == 0) {
                itemPaint = lightPaint;
                textPaint.setColor(Color.parseColor("#F99036"));
            } else {
                itemPaint = orangePaint;
                textPaint.setColor(Color.parseColor("#FFFFFF"));
            }

            if (showType == 1) {
                bmp = bitmapTypeC;
            } else if (showType == 2) {
                bmp = bitmapTypeD;
            } else {
                bmp = bitmapTypeB;
            }


            if (i == topIndex) {
                itemPaint = goldPaint;
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                bmp = bitmapJd100;
                goldString = "100元京东卡";
            } else if (i == secondIndex) {
                itemPaint = goldPaint;
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                if (FakeAwardManager.INSTANCE.isEnabled()) {
                    bmp = bitmapJd50;
                    goldString = "50元京东卡";
                } else {
                    bmp = bitmapAiqiyi;
                    goldString = "爱奇艺会员";
                }
            } else if (i == thirdIndex) {
                itemPaint = redPaint;
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                if (FakeAwardManager.INSTANCE.isEnabled()) {
                    bmp = bitmapAiqiyi;
                    goldString = "爱奇艺会员";
                } else {
                    goldString = "";
                }
            } else if (i == fourthIndex) {
                itemPaint = redPaint;
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                if (FakeAwardManager.INSTANCE.isEnabled()) {
                    bmp = bitmapTencent;
                    goldString = "腾讯视频会员";
                } else {
                    goldString = "";
                }
            } else if (i == fifthIndex) {
                itemPaint = redPaint;
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                if (FakeAwardManager.INSTANCE.isEnabled()) {
                    bmp = bitmapCmcc;
                    goldString = "50元移动充值";
                } else {
                    goldString = "";
                }
            }


            canvas.drawArc(wheelRect, 270 + sweepAngle * i, sweepAngle, true, itemPaint);

            // icon.
            canvas.save();
            canvas.rotate(sweepAngle * i, viewWidth / 2, viewHeight / 2);
            canvas.rotate(sweepAngle / 2, viewWidth / 2, viewHeight / 2);

            if (type != 0) {
                int w = giftBitmap.getWidth();
                int h = giftBitmap.getHeight();
                float scale = giftScale * 1f / Math.max(w, h);
                int gw = (int) (w * scale);
                int gh = (int) (h * scale);
                giftRect.left = (viewWidth - gw) / 2;
                giftRect.top = centerOffset * 5 / 4 + margin + (int) (textPaint.getTextSize() / 2);
                giftRect.right = (viewWidth - gw) / 2 + gw;
                giftRect.bottom = centerOffset * 5 / 4 + margin + (int) (textPaint.getTextSize() / 2) + gh;
                canvas.save();
                canvas.rotate(180, giftRect.centerX(), giftRect.centerY());
                canvas.drawBitmap(giftBitmap, null, giftRect, null);
                canvas.restore();
            }

            canvas.drawBitmap(bmp, null, iconRect, null);
            canvas.restore();
            if (type == 0) {
                // text.
                canvas.save();
                String text = "";
                if (TextUtils.isEmpty(goldString)) {
                    if (showType == 2) {
                        text = awardData.getTitle();
                    } else {
                        text = Objects.requireNonNull(awardData.getAmount()).intValue() + "金币";
                    }
                } else {
                    text = goldString;
                }
                float textWidth = textPaint.measureText(text);
                canvas.rotate(sweepAngle * i + sweepAngle / 2f,
                        viewWidth / 2, viewHeight / 2);
                canvas.rotate(90, viewWidth / 2,
                        centerOffset * 6 / 4 + textWidth / 2 + textGap + margin);
                canvas.drawText(text, viewWidth / 2 - textWidth / 2,
                        centerOffset * 6 / 4 + textWidth / 2 + textPaint.getTextSize() / 2 + margin, textPaint);
                canvas.restore();
            }
        }

        for (int i = 0; i < partCount; i++) {
            canvas.save();
            canvas.rotate(sweepAngle * i, viewWidth / 2, viewHeight / 2);
            canvas.drawLine(viewWidth / 2, strokeWidth + margin, viewWidth / 2,
                    viewHeight / 2, linePaint);
            canvas.restore();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = viewHeight = ScreenUtil.getScreenWidth() * 274 / 180;
        setMeasuredDimension(viewWidth, viewHeight);
        innerRadius = viewWidth / 2 - strokeWidth / 2 - margin;
        outerRadius = viewWidth / 2 - strokeWidth - margin;

        wheelRect.left = strokeWidth + margin;
        wheelRect.top = strokeWidth + margin;
        wheelRect.right = viewWidth - strokeWidth - margin;
        wheelRect.bottom = viewHeight - strokeWidth - margin;

        iconRect.left = viewWidth / 2 - giftSize / 2;
        iconRect.top = centerOffset - giftSize / 2 + margin - iconSize / 2;
        iconRect.right = viewWidth / 2 + giftSize / 2;
        iconRect.bottom = centerOffset + giftSize / 2 + margin - iconSize / 2;

        giftScale = outerRadius / 4;

        Shader goldShader = new RadialGradient(viewWidth / 2, viewHeight / 2, outerRadius,
                new int[]{Color.parseColor("#5436e0"), Color.parseColor("#b33ef3")}, null, RadialGradient.TileMode.CLAMP);
        goldPaint.setShader(goldShader);

        Shader redShader = new RadialGradient(viewWidth / 2, viewHeight / 2, outerRadius,
                new int[]{Color.parseColor("#ef4336"), Color.parseColor("#f78340")}, null, RadialGradient.TileMode.CLAMP);
        redPaint.setShader(redShader);

        Shader orangeShader = new RadialGradient(viewWidth / 2, viewHeight / 2, outerRadius,
                new int[]{Color.parseColor("#FF8B71"), Color.parseColor("#FFB244")}, null, RadialGradient.TileMode.CLAMP);
        orangePaint.setShader(orangeShader);
    }

    public void setParts(List<AwardData> parts) {
        partCount = parts.size();
        sweepAngle = 360f / partCount;
        awards = parts;
        invalidate();
        markTopAwards(parts);
    }

    public final void markTopAwards(List<AwardData> parts) {
        ArrayList<AwardData> descParts = new ArrayList<>(parts);
        try {
            Collections.sort(descParts, (o1, o2) -> {
                Float v1 = o1.getWorth();
                Float v2 = o2.getWorth();
                if (v1 == null || v2 == null) {
                    return 0;
                }
                return v2.compareTo(v1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            topIndex = parts.indexOf(descParts.get(0));
            secondIndex = parts.indexOf(descParts.get(1));
            thirdIndex = parts.indexOf(descParts.get(2));
            fourthIndex = parts.indexOf(descParts.get(3));
            fifthIndex = parts.indexOf(descParts.get(4));

            if (FakeAwardManager.INSTANCE.isEnabled()) {
                ArrayList<AwardData> data = new ArrayList<>();
                data.add(descParts.get(2));
                data.add(descParts.get(3));
                data.add(descParts.get(4));
                FakeAwardManager.INSTANCE.setAwardList(data);
            }
        } catch (Exception e) {
            // Fewer than five parts: the remaining indices keep their previous values.
        }
    }

    public TurntableView(Context context) {
        super(context);
        initPaints();
    }

    public TurntableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TurntableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
