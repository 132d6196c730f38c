/*
 * Custom view for a scratch card. An offscreen ARGB bitmap holds a cover image plus prize texts,
 * and touch strokes are painted into it with a CLEAR paint to punch transparent holes. Each
 * committed stroke schedules a debounced scan on a private HandlerThread, which counts fully
 * transparent pixels in the padded area. The scan posts the ratio back to the UI thread through
 * ProgressTask, which drives RevealListener. A ratio of 1.0 ends the card and stops touch
 * handling, and fadeOut clears the remaining cover so that the next scan reaches 1.0. The worker
 * thread is created in initView, torn down on detach and recreated on attach.
 */
package com.module.scratchlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanvelia.global.util.LogUtil;
import com.lanvelia.global.util.ScreenUtil;
import com.lanvelia.utils.FontUtil;

import java.nio.ByteBuffer;

public class NewScratchView extends View {

    /**
     * Offscreen layer holding the cover and the erased strokes. It is recreated on every size
     * change, which discards any scratching.
     */
    public Bitmap scratchBitmap;
    public Canvas scratchCanvas;
    public Paint coverPaint;
    public Paint erasePaint;
    public Path drawPath;
    public Paint bitmapPaint;
    public float lastX;
    public float lastY;
    public Path circlePath;
    public boolean touching;
    public int rewardResId;
    public int rewardAmount;
    public Bitmap rewardBitmap;
    public int coverResId;
    public Bitmap coverBitmap;
    /**
     * Must be set before scratching for progress to be tracked, because scheduleCheck posts no
     * scan while it is null.
     */
    public RevealListener revealListener;
    public int leftCards;
    public Paint textPaint;
    public Rect rewardDstRect;
    public Rect rewardSrcRect;
    public Bitmap smallBgBitmap;
    public Handler workerHandler;
    public HandlerThread workerThread;

    /**
     * Start fires once per gesture, progress fires on each changed scan result, and end fires when
     * the scan finds every pixel cleared.
     */
    public interface  RevealListener {

        void onRevealStart(NewScratchView startView);

        void onRevealProgress(NewScratchView progressView, float progress);

        void onRevealEnd(NewScratchView endView);
    }

    /**
     * Runs on the UI thread and carries the latest ratio from the worker scan into progress. It
     * calls the listener without a null check, which is covered because scans are only scheduled
     * while a listener is set.
     */
    public class  ProgressTask implements Runnable {

      public float value;

      @Override
      public void run() {
         // Once fully revealed, later results are dropped, so onRevealEnd fires at most once until
         // reset clears progress.
         if (!NewScratchView.this.isFullyRevealed()) {
            Log.d("ScratchView", "PostRunnable");
            float preProgress = NewScratchView.this.progress;
            NewScratchView.this.progress = this.value;
            if (preProgress != this.value) {
               NewScratchView.this.revealListener.onRevealProgress(NewScratchView.this, this.value);
            }

            if (NewScratchView.this.isFullyRevealed()) {
               NewScratchView.this.revealListener.onRevealEnd(NewScratchView.this);
            }

         }
      }
   }

    public  NewScratchView(Context context) {
        this(context, null);
    }

    public NewScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * Exact equality: computeClearedRatio returns 1.0 only when every 4-byte group in the scanned
     * area is zero.
     */
    public boolean isFullyRevealed() {
        return progress == 1.0f;
    }

    /**
     * Half the area is the threshold. For example, progress 0.6 starts the fade, while 0.4 leaves
     * the card as is.
     */
    public void fadeOutIfRevealed() {
        if (progress >= 0.5f) {
            fadeOut();
        }
    }

    /**
     * Returns {left, top, right, bottom} of the content area inside the padding. For example, a
     * 300×200 view with 10 px padding on each side gives {10, 10, 290, 190}.
     */
    public int[] getBounds() {
       int left = getPaddingLeft();
       int top = getPaddingTop();
       int right = getPaddingRight();
       int bottom = getPaddingBottom();
       return new int[]{left, top, left + (getWidth() - left - right), top + (getHeight() - top - bottom)};
    }

    public int getColor() {
        return this.erasePaint.getColor();
    }

    public Paint getErasePaint() {
        return this.erasePaint;
    }

    public void setAmount(int amount) {
        this.rewardAmount = amount;
    }

    /**
     * The bitmap is decoded only when the id changes. coverDrawn isn't cleared here, so a new
     * cover appears only after reset or a size change.
     */
    public void setCoverResId(int id) {
        if (this.coverResId != id) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inBitmap = this.coverBitmap;
            this.coverBitmap = BitmapFactory.decodeResource(this.getResources(), id);
            this.coverResId = id;
        }
    }

    public void setLeftCard(int left) {
        this.leftCards = left;
    }

    public void setRevealListener(RevealListener listener) {
        this.revealListener = listener;
    }

    /**
     * drawTexts draws rewardBitmap, so this must be called before the first draw that has a cover
     * set. The source rect spans the whole decoded bitmap.
     */
    public void setRewardResId(int id) {
        if (this.rewardResId != id) {
            this.rewardResId = id;
            this.rewardBitmap = BitmapFactory.decodeResource(this.getResources(), id);
            this.rewardSrcRect.set(0, 0, this.rewardBitmap.getWidth(), this.rewardBitmap.getHeight());
        }
    }

    /**
     * The width is scaled by 12, so initView's value of 18 gives a 216 px erase stroke.
     */
    public void setStrokeWidth(int width) {
        this.erasePaint.setStrokeWidth((float)width * 12.0F);
    }

    public final void onTouchStart(float x, float y) {
       this.drawPath.reset();
       this.drawPath.moveTo(x, y);
       this.lastX = x;
       this.lastY = y;
       LogUtil.log("ScratchView", "touch_start " + this.touching);
       // The touching flag keeps onRevealStart to one call per gesture. onTouchUp and reset clear
       // it, and it is only set when a listener exists.
       if (!this.touching && this.revealListener != null) {
          this.touching = true;
          revealListener.onRevealStart(this);
       }

    }

    public final void onTouchMove(float x, float y) {
        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(y - this.lastY);
        // Moves under 4 px on both axes are ignored, which avoids many tiny segments and scans.
        // The curve uses the last point as control and ends at the midpoint, smoothing the stroke.
        if (dx >= 4.0F || dy >= 4.0F) {
            this.drawPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0F, (y + this.lastY) / 2.0F);
            this.lastX = x;
            this.lastY = y;
            this.commitSegment();
        }

        this.circlePath.reset();
        this.circlePath.addCircle(this.lastX, this.lastY, 30.0F, Path.Direction.CW);
    }

    /**
     * Commits the pending segment, so a stroke still reaches the bitmap when the finger lifts.
     */
    public final void onTouchUp() {
        LogUtil.log("ScratchView", "touch_up " + this.touching);
        this.touching = false;
        this.commitSegment();
    }

    /**
     * Burns the pending path into scratchBitmap, then restarts drawPath at the last point so the
     * next segment joins on. Each commit reschedules the debounced scan.
     */
    public final void commitSegment() {
        this.drawPath.lineTo(this.lastX, this.lastY);
        this.scratchCanvas.drawPath(this.drawPath, this.erasePaint);
        this.circlePath.reset();
        this.drawPath.reset();
        this.drawPath.moveTo(this.lastX, this.lastY);
        this.scheduleCheck();
    }

    /**
     * The isAnimating guard stops repeated calls from stacking animations, and reset clears it
     * later. When the 500 ms fade finishes, clearCoverRect wipes the cover.
     */
    public final void fadeOut() {
        if (!this.isAnimating) {
            this.isAnimating = true;
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(500L);
            Animation.AnimationListener listener = new Animation.AnimationListener() {
               @Override
               public void onAnimationEnd(Animation animation) {
                  NewScratchView.this.clearCoverRect();
               }

               @Override
               public void onAnimationRepeat(Animation animation) {
               }

               @Override
               public void onAnimationStart(Animation animation) {
               }
            };
            alpha.setAnimationListener(listener);
            this.startAnimation(alpha);
        }
    }

   /**
    * drawX works out to left and drawY to top, so the CLEAR rectangle covers the whole padded
    * area. The following scan then yields 1.0, which triggers onRevealEnd.
    */
   public void clearCoverRect() {
      int[] r = this.getBounds();
      int left = r[0];
      int top = r[1];
      int right = r[2];
      int bottom = r[3];
      int cw = right - left;
      int ch = bottom - top;
      int cutW = cw / 2;
      int cutH = ch / 2;
      int drawX = left + cw / 2 - cutW;
      int drawY = top + ch / 2 - cutH;
      Paint paint = new Paint();
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      this.scratchCanvas.drawRect((float)drawX, (float)drawY, (float)(drawX + cw), (float)(drawY + ch), paint);
      this.scheduleCheck();
      this.invalidate();
   }

    /**
     * The CLEAR xfermode makes erase strokes remove pixels from scratchBitmap rather than paint
     * over them. Flag 4 is FILTER_BITMAP_FLAG and flag 1 is ANTI_ALIAS_FLAG.
     */
    public final void initView() {
        this.circlePath = new Path();
        this.erasePaint = new Paint();
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setDither(true);
        this.erasePaint.setColor(Color.RED);
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        this.setStrokeWidth(18);
        this.coverPaint = new Paint();
        this.drawPath = new Path();
        this.bitmapPaint = new Paint(4);
        this.textPaint = new Paint(1);
        this.textPaint.setTextSize((float)ScreenUtil.dp2px(16.0F));
        this.rewardSrcRect = new Rect();
        this.rewardDstRect = new Rect();
        this.smallBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ggk_pic_small_bg);
        this.setClearXfermode();
        // Each view owns one worker thread for pixel scans, which keeps those scans off the UI
        // thread.
        this.workerThread = new HandlerThread("ScratchView");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    /**
     * Draws into the cover layer, not the screen, so these texts and images are scratched away
     * along with the cover.
     */
    public final void drawTexts(Canvas canvas) {
        this.textPaint.setColor(Color.parseColor("#CE3027"));
        this.textPaint.setTextSize((float)ScreenUtil.dp2px(20.0F));
        String amountText = this.rewardAmount + "金币";
        int contentRectTopX = ScreenUtil.dp2px(18.0F);
        int contentRectTopY = ScreenUtil.dp2px(50.0F);
        this.textPaint.setFakeBoldText(true);
        canvas.drawText("本次刮卡最大奖：", (float)contentRectTopX, (float)contentRectTopY, this.textPaint);
        float amountTitleWidth = this.textPaint.measureText("本次刮卡最大奖：");
        this.textPaint.setTypeface(FontUtil.getTypeface());
        this.textPaint.setTextSize((float)ScreenUtil.dp2px(30.0F));
        canvas.drawText(amountText, (float)contentRectTopX + amountTitleWidth, (float)(contentRectTopY + ScreenUtil.dp2px(2.0F)), this.textPaint);
        int bgDstX = ScreenUtil.dp2px(28.0F);
        int bgDstY = this.getHeight() - this.smallBgBitmap.getHeight();
        canvas.drawBitmap(this.smallBgBitmap, (float)bgDstX, (float)bgDstY, this.textPaint);
        this.textPaint.setColor(Color.parseColor("#ff803434"));
        this.textPaint.setTextSize((float)ScreenUtil.dp2px(16.0F));
        this.textPaint.setFakeBoldText(false);
        float minDrawText = this.textPaint.measureText("刮中3个");
        float maxDrawText = this.textPaint.measureText("图案得最大奖");
        int imageWidth = ScreenUtil.dp2px(30.0F);
        // Left edge that centres the text, image, text row. For example, a width of 1000 with an
        // image of 90, minDrawText of 200 and maxDrawText of 300 gives 500 − 295 = 205.
        int paddingWidth = (int) (this.getWidth() / 2 - ((float)imageWidth + minDrawText + maxDrawText) / 2.0F);
        int drawX = paddingWidth;
        int drawY = this.getHeight() - ScreenUtil.dp2px(12.0F) - (this.smallBgBitmap.getHeight() - ScreenUtil.dp2px(16.0F)) / 2;
        canvas.drawText("刮中3个", (float)paddingWidth, (float)drawY, this.textPaint);
        drawX = (int) (drawX + minDrawText);
        int imageY = this.getHeight() - ScreenUtil.dp2px(17.0F) - this.smallBgBitmap.getHeight() / 2 - imageWidth / 2;
        this.rewardDstRect.set(drawX, imageY, drawX + imageWidth, imageWidth + imageY);
        canvas.drawBitmap(this.rewardBitmap, this.rewardSrcRect, this.rewardDstRect, this.textPaint);
        drawX += imageWidth;
        canvas.drawText("图案得最大奖", (float)drawX, (float)drawY, this.textPaint);
        this.textPaint.setColor(Color.parseColor("#FFB14619"));
        this.textPaint.setTextSize((float)ScreenUtil.dp2px(15.0F));
        this.textPaint.setFakeBoldText(false);
        String leftCard = "剩余" + this.leftCards + "张免费";
        float leftDraw = this.textPaint.measureText(leftCard);
        // Centres the remaining-cards line horizontally, with its baseline 17 dp above the bottom.
        int leftDrawX = (int) (this.getWidth() / 2 - leftDraw / 2.0F);
        int leftDrawY = this.getHeight() - ScreenUtil.dp2px(17.0F);
        canvas.drawText(leftCard, (float)leftDrawX, (float)leftDrawY, this.textPaint);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending scan before the thread quits, so no scan runs once the view is
        // detached.
        if (this.workerHandler != null) {
            this.workerHandler.removeCallbacksAndMessages(null);
        }

        if (this.workerThread != null) {
            this.workerThread.quitSafely();
            this.workerThread = null;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the scan thread when the view is attached again after a detach.
        if (this.workerThread == null) {
            this.workerThread = new HandlerThread("ScratchView");
            this.workerThread.start();
            this.workerHandler = new Handler(this.workerThread.getLooper());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isFullyRevealed()) {
            return false;
        } else {
            float x = event.getX();
            float y = event.getY();
            switch(event.getAction()) {
            case 0:
               // ACTION_DOWN. This stops an enclosing scroll container from intercepting the
               // gesture while the user scratches.
               this.getParent().requestDisallowInterceptTouchEvent(true);
               this.onTouchStart(x, y);
               this.invalidate();
               break;
            case 1:
            // ACTION_UP and ACTION_CANCEL both end the stroke and release the parent's
            // interception again.
            case 3:
               this.getParent().requestDisallowInterceptTouchEvent(false);
               this.onTouchUp();
               this.invalidate();
               break;
            case 2:
               this.onTouchMove(x, y);
               this.invalidate();
            }
            return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cover is painted lazily because scratchBitmap exists only after onSizeChanged. It is
        // scaled to fill the view, then coverDrawn blocks repainting until reset or the next
        // resize.
        if (this.coverBitmap != null && !this.coverDrawn) {
            Matrix matrix = new Matrix();
            matrix.setScale(this.getWidth() * 1.0F / this.coverBitmap.getWidth(), this.getHeight() * 1.0F / this.coverBitmap.getHeight());
            this.scratchCanvas.drawBitmap(this.coverBitmap, matrix, coverPaint);
            this.drawTexts(this.scratchCanvas);
            this.coverDrawn = true;
        }

        canvas.drawBitmap(this.scratchBitmap, 0.0F, 0.0F, this.bitmapPaint);
        // Also draws the stroke still in progress, which has not yet been committed to
        // scratchBitmap.
        canvas.drawPath(this.drawPath, this.erasePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.scratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.scratchCanvas = new Canvas(this.scratchBitmap);
        this.coverDrawn = false;
    }

    public void reset() {
        this.coverDrawn = false;
        this.touching = false;
        this.invalidate();
        // Progress and isAnimating are cleared after 200 ms on the UI thread, and only when some
        // progress was recorded.
        if (this.progress != 0.0F) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewScratchView.this.progress = 0.0F;
                    NewScratchView.this.isAnimating = false;
                }
            }, 200L);
        }
    }

   public void setClearXfermode() {
      this.getErasePaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
   }

    /**
     * Debounces the scan: removing the pending task before posting means a burst of strokes gives
     * one scan 300 ms after the last. No scan is scheduled once the card is fully revealed,
     * without a listener, or without a worker handler.
     */
    public final void scheduleCheck() {
        if (!this.isFullyRevealed() && this.revealListener != null && this.workerHandler != null) {
            this.workerHandler.removeCallbacks(this.scratchCheckTask);
            this.workerHandler.postDelayed(this.scratchCheckTask, 300L);
        }

    }

    // Share of fully transparent pixels (all four bytes zero), taken as the scratched-off part;
    // recycles the bitmap.
    public float computeClearedRatio(Bitmap bitmap) {
         if (bitmap == null) {
            return 0.0F;
         }

        // The buffer holds height × rowBytes bytes. Example: a 100×100 ARGB_8888 area is 40000
        // bytes; 2500 fully transparent pixels gives 0.25.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();
        int length = data.length;
        int sum = 0;

        // Reads the buffer in 4-byte steps, one ARGB_8888 pixel each.
        for (int item = 0; item + 3 < length; item += 4) {
            if (data[item] == 0 && data[item + 1] == 0 && data[item + 2] == 0 && data[item + 3] == 0) {
                sum++;
            }
        }

        // The bitmap is consumed here, so callers pass a throwaway copy.
        bitmap.recycle();
        float ratio = sum * 4.0F / length;
        return ratio;
    }

    /**
     * Share of cleared pixels from 0 to 1, written only by ProgressTask and reset on the UI
     * thread.
     */
    public float progress;
    public boolean isAnimating = false;
    public boolean coverDrawn = false;
    /**
     * Runs on the worker thread. It scans a copy of the padded area, stores the ratio in
     * progressTask, and reposts it to the UI thread so that only the newest value is delivered.
     */
    public Runnable scratchCheckTask = new Runnable() {
        @Override
        public void run() {
            int[] bounds = NewScratchView.this.getBounds();
            int left = bounds[0];
            int top = bounds[1];
            int right = bounds[2];
            int bottom = bounds[3];
            Bitmap copy = Bitmap.createBitmap(NewScratchView.this.scratchBitmap, left, top, right - left, bottom - top);
            float value = NewScratchView.this.computeClearedRatio(copy);
            NewScratchView.this.progressTask.value = value;
            NewScratchView.this.removeCallbacks(NewScratchView.this.progressTask);
            NewScratchView.this.post(NewScratchView.this.progressTask);
        }
    };
    public NewScratchView.ProgressTask progressTask = new NewScratchView.ProgressTask();

}
