/*
 * Builds and animates a prize wheel: a TurntableView draws the slices, and a start button overlaps
 * the wheel's lower edge with a countdown overlay inside it. A spin runs as a chain of animators
 * on the wheel's rotation. startSpin stops the idle spin and the pulse, startSettleSpin
 * accelerates into startWaitSpin, and the wait spin loops at constant speed until setAwardResult
 * sets stopping. startFinalSpin then decelerates onto the chosen slice and reports onSpinFinished.
 * setParts must run before setAwardResult so the slice angles and the award list exist, and
 * currentRotation is shared so that idle and settle spins continue from the wheel's last angle.
 */
package com.module.turntablelibrary;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvelia.global.util.LogUtil;
import com.lanvelia.global.util.ScreenUtil;
import com.module.gamevaluelibrary.data.AwardData;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：转盘
 */
public class TurntableRelativeLayout extends RelativeLayout {

    /**
     * Number of slices from the last setParts call; sliceAngle is 360 divided by this value.
     */
    public int awardCount;

    public TurntableView turntableView;
    public TextView startText;
    public TextView statusText;
    public ViewGroup startButton;
    public ObjectAnimator settleAnimator;
    public ObjectAnimator idleAnimator;
    public ObjectAnimator waitAnimator;
    public ObjectAnimator finalAnimator;
    public LinearLayout countdownLayout;
    public TextView countdownText;
    public AnimatorSet pulseAnimator;
    public float sliceAngle; // 扇区角度
    /**
     * Kept in [0, 360) by the idle spin's update listener. startFinalSpin sets it to the resting
     * angle, which is 360 when there is no target.
     */
    public float currentRotation; // 當前角度
    /**
     * -1 means no award matched, so startFinalSpin stops on a whole turn.
     */
    public int targetIndex; // 中獎下標
    /**
     * Set from setAwardResult's hasAward flag. The wait spin checks it at each repeat and hands
     * over to the final spin once it is true.
     */
    public boolean stopping; // 是否正在停止
    /**
     * Guards startSpin, and is cleared only when the final spin's animator ends.
     */
    public boolean running; // 是否正在旋转
    /**
     * Scales every spin: the settle spin ends at 360 × (spinTurns + 1), each wait cycle covers 720
     * × spinTurns, and the final spin adds 360 × spinTurns before the target angle.
     */
    public int spinTurns = 1; // 旋轉圈數
    /**
     * Checked when a pulse cycle ends. It must be false before cancelling, or the end listener
     * restarts the set.
     */
    public boolean pulseEnabled = true; // 是否啓用脈衝

    public TurntableStatusListener listener; // 狀態監聽器

    public List<AwardData> awards; // 獎項列表

    public TurntableRelativeLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TurntableRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TurntableRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor, so all child views exist before any setter runs. Every view
     * is built in code.
     */
    public final void initViews() {
        currentRotation = 0f;
        awards = new ArrayList<>();

        // turntable view
        turntableView = new TurntableView(getContext());
        turntableView.setId(R.id.turntable_view2);
        LayoutParams rl1 = new LayoutParams(-2, -2);
        // Uses integer math on the screen width W. With W = 1080, 1080*274/180 = 1644, half of
        // that is 822, and 1080*12/360 = 36, giving -858. This negative margin lifts the wheel
        // that many pixels above this layout's top edge.
        rl1.topMargin = -(ScreenUtil.getScreenWidth() * 274 / 180) / 2 - ScreenUtil.getScreenWidth() * 12 / 360;
        rl1.addRule(CENTER_HORIZONTAL);
        addView(turntableView, rl1);

        // The button is added after the wheel, so RelativeLayout draws it on top where the two
        // overlap.
        startButton = new RelativeLayout(getContext());
        LayoutParams rl2 = new LayoutParams(ScreenUtil.dp2px(150), ScreenUtil.dp2px(164));
        rl2.addRule(BELOW, turntableView.getId());
        rl2.addRule(CENTER_HORIZONTAL);
        // The negative margin pulls the 150×164 dp button 24 dp up into the wheel's bottom.
        rl2.topMargin = -ScreenUtil.dp2px(24);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_turntable_start);
        LayoutParams rl4 = new LayoutParams(-1, -1);
        startButton.addView(imageView, rl4);

        // 立即抽奖
        startText = new TextView(getContext());
        startText.setText("立即\n抽奖");
        startText.setLineSpacing(0, 0.9f);
        startText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        startText.setLetterSpacing(1 / 10f);
        startText.setTextColor(Color.parseColor("#B14619"));
        startText.setGravity(Gravity.CENTER);
        startText.setShadowLayer(3, 0, ScreenUtil.dp2px(1), Color.parseColor("#ffffe7b7"));
        TextPaint paint = startText.getPaint();
        paint.setFakeBoldText(true);

        LayoutParams rl5 = new LayoutParams(-1, -1);
        startButton.addView(startText, rl5);

        // 倒计时
        countdownLayout = new LinearLayout(getContext());
        countdownLayout.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE keeps its match-parent slot. It and startText fill the same
        // button area and are shown in turn.
        countdownLayout.setVisibility(View.INVISIBLE);
        countdownLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rl6 = new LayoutParams(-1, -1);
        startButton.addView(countdownLayout, rl6);

        // 倒计时数字
        countdownText = new TextView(getContext());
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        countdownText.setTextColor(Color.parseColor("#E78B2B"));
        countdownText.setLineSpacing(0, 1.2f);
        countdownText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-2, -2);
        countdownLayout.addView(countdownText, ll);

        // 倒计时文字
        statusText = new TextView(getContext());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        statusText.setTextColor(Color.parseColor("#E78B2B"));
        statusText.setText("转盘奖励\n生成中");
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
        statusText.setLineSpacing(0, 1.2f);
        statusText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(-2, -2);
        countdownLayout.addView(statusText, ll2);
        // Set here because addView(startButton) below passes no params, so the view is added with
        // these.
        startButton.setLayoutParams(rl2);

        // A click only notifies the listener; spinning starts when the caller invokes startSpin.
        // The button gets no clicks while it is disabled (see setCountDown).
        startButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onStartClicked();
            }
        });

        addView(startButton);
    }

    public void setOnTurntableStatusListener(TurntableStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Both awardCount and sliceAngle come from the list size. An empty list makes sliceAngle
     * positive infinity through float division rather than throwing. The entries are copied into
     * awards, so later changes to tableCells do not reach the wheel.
     */
    public void setParts(List<AwardData> tableCells) {
        awardCount = tableCells.size();
        sliceAngle = (float) 360 / awardCount;
        awards.clear();
        awards.addAll(tableCells);
        turntableView.setParts(awards);
    }

    // 设置中奖结果，转盘停止后回调
    public void setAwardResult(boolean hasAward, AwardData value) {
        // Returns without touching stopping, so a spin already running keeps looping in the wait
        // spin.
        if (awards.isEmpty()) {
            LogUtil.e("TurntableRelativeLayout2", "mTableCells是空的，bugly有反馈过");
            return;
        }

        if (value != null) {
            // Matches by id with equals, and the first match wins. An id that is not in the list
            // leaves targetIndex as it was.
            for (int i = 0; i < awards.size(); i++) {
                if (awards.get(i).getId().equals(value.getId())) {
                    targetIndex = i;
                    break;
                }
            }
        } else {
            targetIndex = -1;
        }
        // The wait spin moves on to the final spin only once this is true, so passing false keeps
        // the wheel looping.
        this.stopping = hasAward;
        LogUtil.d("TurntableRelativeLayout2", "中奖index为：" + targetIndex);
    }

    public void showExhausted() {
        // Shows the status text with the number hidden in place of the start label. The button's
        // enabled state is left unchanged.
        countdownText.setVisibility(View.GONE);
        statusText.setText("今日次数\n已用完");
        countdownLayout.setVisibility(View.VISIBLE);
        startText.setVisibility(View.INVISIBLE);
    }

    public void setCountDown(String time) {
        // Disabling the button blocks clicks until showStartButton enables it again.
        startButton.setEnabled(false);
        countdownText.setText(time);
        countdownText.setVisibility(View.VISIBLE);
        countdownLayout.setVisibility(View.VISIBLE);
        statusText.setText("转盘奖励\n生成中");
        startText.setVisibility(View.INVISIBLE);
    }

    public boolean startSpin() {
        // Returns false with no effect while a spin is in progress, so repeated taps cannot
        // restart the chain. stopping is reset so a result from the previous round does not end
        // this one at once.
        if (running) return false;
        running = true;
        stopping = false;

        stopIdleSpin();
        stopPulse();
        startSettleSpin();

        return true;
    }

    public void stopIdleSpin() {
        if (idleAnimator != null) {
            idleAnimator.cancel();
        }
    }

    public void showStartButton() {
        countdownLayout.setVisibility(View.INVISIBLE);
        startText.setVisibility(View.VISIBLE);
        startButton.setEnabled(true);
    }

    /**
     * 开转
     */
    public final void startSettleSpin() {
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
        // Goes from the current idle angle through at least spinTurns full turns to a whole-turn
        // angle, where the wait spin starts, accelerating into the constant-speed wait spin.
        settleAnimator = ObjectAnimator.ofFloat(turntableView, View.ROTATION, currentRotation, 360f * (spinTurns + 1));
        // The speed peaks at the end of the 500 ms sweep, which is where the constant-speed wait
        // spin takes over.
        settleAnimator.setInterpolator(new AccelerateInterpolator());
        settleAnimator.setDuration(500);
        settleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the settle animator is cancelled, because cancel reports an
                // end as well.
                startWaitSpin();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        settleAnimator.start();
    }

    /**
     * 等待中奖结果时匀速转动
     */
    public final void startWaitSpin() {
        if (waitAnimator == null) {
            // Created once and then reused, so the spinTurns value at creation fixes its range: 0
            // to 720 × spinTurns in 500 ms. Starting at 0 causes no jump because the settle spin
            // ends on a whole multiple of 360.
            waitAnimator = ObjectAnimator.ofFloat(turntableView, "rotation", 0f, 360f * spinTurns * 2);
            waitAnimator.setInterpolator(new LinearInterpolator());
            waitAnimator.setDuration(500);
            waitAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Checked only at cycle boundaries, where the rotation is back at a whole
                    // turn, so the final spin can start from 0 without a jump. The result
                    // therefore takes effect up to one 500 ms cycle late.
                    if (stopping) {
                        animation.cancel();
                        startFinalSpin();
                    }
                }
            });
            waitAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        waitAnimator.start();
    }


    public void resumePulse() {
        pulseEnabled = true;
        startPulse();
    }

    public void stopPulse() {
        if (pulseAnimator != null) {
            // Cleared before cancel because cancelling the set fires its end listener, which would
            // otherwise restart it. If no pulse has ever started, the flag is left unchanged.
            pulseEnabled = false;
            pulseAnimator.cancel();
        }
    }

    public final void startPulse() {
        // One cycle scales to 1.1 over 400 ms and then back to 1 over 280 ms, 680 ms in all.
        ObjectAnimator sX = ObjectAnimator.ofFloat(startButton, View.SCALE_X, 1, 1.1f);
        ObjectAnimator sY = ObjectAnimator.ofFloat(startButton, View.SCALE_Y, 1, 1.1f);
        sX.setDuration(400L);
        sX.setInterpolator(new AccelerateDecelerateInterpolator());
        sY.setDuration(400L);
        sY.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator setX = ObjectAnimator.ofFloat(startButton, View.SCALE_X, 1.1f, 1);
        ObjectAnimator setY = ObjectAnimator.ofFloat(startButton, View.SCALE_Y, 1.1f, 1);
        setX.setDuration(280L);
        setX.setInterpolator(new AccelerateDecelerateInterpolator());
        setY.setDuration(280L);
        setY.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator = new AnimatorSet();
        pulseAnimator.play(sY).with(sX);
        // The shrink pair is ordered after sX, which ends together with sY.
        pulseAnimator.play(setY).with(setX).after(sX);
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from onAnimationEnd loops the set without using a repeat count.
                if (pulseEnabled) {
                    pulseAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulseAnimator.start();
    }

    public final void startFinalSpin() {
        // 计算最终角度，使中奖扇区的中心朝上
        float targetRotation;
        if (targetIndex == -1) {
            targetRotation = 360f;
        } else {
            // Rotates back by the center angle of slice i. For example, 8 awards give a sliceAngle
            // of 45, and index 2 gives 360 - 90 - 22.5 = 247.5.
            targetRotation = 360f - (targetIndex * sliceAngle) - (sliceAngle / 2);
        }
        // With spinTurns set to 1, the wheel in that example runs from 0 to 607.5.
        float startToEndRotation = 360f * spinTurns + targetRotation;

        // Stored without the extra turns, so the next idle spin starts from where the wheel rests.
        currentRotation = targetRotation;
        // Scales 500 ms per spinTurns turns by the target's share. With spinTurns 1 the example
        // gives 500 / 360 × 247.5 = 343.75, truncated to 343, plus 1500, for 1843 ms. With no
        // target the result is 500 + 1500 = 2000 ms.
        float duration = 500f / (360f * spinTurns) * targetRotation;
        finalAnimator = ObjectAnimator.ofFloat(turntableView, "rotation", 0f, startToEndRotation);
        finalAnimator.setInterpolator(new DecelerateInterpolator());
        finalAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared here so that startSpin accepts the next spin. Cancelling this animator
                // also ends it, so this code and onSpinFinished run in that case too.
                running = false;
                if (listener != null) {
                    listener.onSpinFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        finalAnimator.setDuration((long) duration + 1500L);
        finalAnimator.start();
    }

    /**
     * 空闲时缓慢转动
     */
    public void startIdleSpin() {
        if (idleAnimator != null && idleAnimator.isRunning()) {
            idleAnimator.cancel();
        }
        // Starts at currentRotation so it resumes from the last resting angle, and takes 42
        // seconds per turn.
        idleAnimator = ObjectAnimator.ofFloat(turntableView, "rotation", currentRotation, currentRotation + 360f);
        idleAnimator.setInterpolator(new LinearInterpolator());
        idleAnimator.setDuration(42000);
        idleAnimator.addUpdateListener(animation -> {
            currentRotation = (float) animation.getAnimatedValue();
            // Wrapped into [0, 360) so that a later settle spin begins from a single-turn angle.
            currentRotation %= 360f;
        });
        idleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        idleAnimator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling settle before wait matters: the settle spin's end listener starts the wait
        // spin, which the next cancel then stops. Cancelling the final spin fires its end
        // listener, so onSpinFinished is still delivered.
        if (idleAnimator != null) {
            idleAnimator.cancel();
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (waitAnimator != null) {
            waitAnimator.cancel();
        }
        if (finalAnimator != null) {
            finalAnimator.cancel();
        }
        if (pulseAnimator != null) {
            pulseEnabled = false;
            pulseAnimator.cancel();
        }
    }

    /**
     * onStartClicked comes from the start button, and onSpinFinished comes when the final spin's
     * animator ends.
     */
    public interface TurntableStatusListener {
        void onStartClicked();

        void onSpinFinished();
    }
}
