/*
 * Inflates a seven-slot sign-in layout into this frame, keeps references to each slot's container,
 * status icon, day label, receive icon and coin label, and gives the seven day labels one shared
 * typeface. Each of the seven slot containers forwards a tap to the single listener held in the
 * public listener field, read through the static getListener accessor. Every slot fires the same
 * no-argument callback, so the receiver cannot tell which slot was pressed. All three constructors
 * store the context and call init, so the child views exist as soon as construction returns.
 */
package com.lanvelia.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvelia.R;
import com.lanvelia.utils.FontUtil;

public class SignProgressView extends FrameLayout {

    /**
     * Set in every constructor to the same context passed to super.
     */
    public Context context;

    public RelativeLayout signLayout1;
    public RelativeLayout signLayout2;
    public RelativeLayout signLayout3;
    public RelativeLayout signLayout4;
    public RelativeLayout signLayout5;
    public RelativeLayout signLayout6;
    public RelativeLayout signLayout7;

    public ImageView statusIcon1;
    public ImageView statusIcon2;
    public ImageView statusIcon3;
    public ImageView statusIcon4;
    public ImageView statusIcon5;
    public ImageView statusIcon6;
    public ImageView statusIcon7;

    public TextView dayLabel1;
    public TextView dayLabel2;
    public TextView dayLabel3;
    public TextView dayLabel4;
    public TextView dayLabel5;
    public TextView dayLabel6;
    public TextView dayLabel7;

    public ImageView receiveIcon7;
    public ImageView receiveIcon6;
    public ImageView receiveIcon5;
    public ImageView receiveIcon4;
    public ImageView receiveIcon3;
    public ImageView receiveIcon2;
    public ImageView receiveIcon1;

    public TextView coinLabel1;
    public TextView coinLabel2;
    public TextView coinLabel3;
    public TextView coinLabel4;
    public TextView coinLabel5;
    public TextView coinLabel6;
    public TextView coinLabel7;

    /**
     * Null until a caller assigns it; taps made while it is null are dropped by the null checks in
     * the click handlers.
     */
    public SignClickListener listener;

    public SignProgressView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SignProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SignProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Inflating with a null parent means the layout root's own layout_width and layout_height
     * attributes are not applied, and addView gives it this frame's default params. removeAllViews
     * runs first, so calling init again replaces the content instead of stacking a second copy.
     */
    public final void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sign_progress, null, false);
        removeAllViews();
        addView(view);
        bindViews(view);
    }

    /**
     * Precondition: the inflated layout must contain every id looked up here. A missing id makes
     * findViewById return null, and the later setTypeface or setOnClickListener call on that field
     * throws a NullPointerException.
     */
    public final void bindViews(View view) {
        signLayout1 = view.findViewById(R.id.ll_sign_1);
        signLayout2 = view.findViewById(R.id.ll_sign_2);
        signLayout3 = view.findViewById(R.id.ll_sign_3);
        signLayout4 = view.findViewById(R.id.ll_sign_4);
        signLayout5 = view.findViewById(R.id.ll_sign_5);
        signLayout6 = view.findViewById(R.id.ll_sign_6);
        signLayout7 = view.findViewById(R.id.ll_sign_7);

        statusIcon1 = view.findViewById(R.id.im_statu_01);
        statusIcon2 = view.findViewById(R.id.im_statu_02);
        statusIcon3 = view.findViewById(R.id.im_statu_03);
        statusIcon4 = view.findViewById(R.id.im_statu_04);
        statusIcon5 = view.findViewById(R.id.im_statu_05);
        statusIcon6 = view.findViewById(R.id.im_statu_06);
        statusIcon7 = view.findViewById(R.id.im_statu_07);

        dayLabel1 = view.findViewById(R.id.tv_sign_day_01);
        dayLabel2 = view.findViewById(R.id.tv_sign_day_02);
        dayLabel3 = view.findViewById(R.id.tv_sign_day_03);
        dayLabel4 = view.findViewById(R.id.tv_sign_day_04);
        dayLabel5 = view.findViewById(R.id.tv_sign_day_05);
        dayLabel6 = view.findViewById(R.id.tv_sign_day_06);
        dayLabel7 = view.findViewById(R.id.tv_sign_day_07);

        receiveIcon7 = view.findViewById(R.id.im_receive_7);
        receiveIcon6 = view.findViewById(R.id.im_receive_6);
        receiveIcon5 = view.findViewById(R.id.im_receive_5);
        receiveIcon4 = view.findViewById(R.id.im_receive_4);
        receiveIcon3 = view.findViewById(R.id.im_receive_3);
        receiveIcon2 = view.findViewById(R.id.im_receive_2);
        receiveIcon1 = view.findViewById(R.id.im_receive_1);

        coinLabel1 = view.findViewById(R.id.tv_sign_coin_1);
        coinLabel2 = view.findViewById(R.id.tv_sign_coin_2);
        coinLabel3 = view.findViewById(R.id.tv_sign_coin_3);
        coinLabel4 = view.findViewById(R.id.tv_sign_coin_4);
        coinLabel5 = view.findViewById(R.id.tv_sign_coin_5);
        coinLabel6 = view.findViewById(R.id.tv_sign_coin_6);
        coinLabel7 = view.findViewById(R.id.tv_sign_coin_7);

        // One Typeface instance is fetched once and shared by all seven day labels.
        Typeface typeface = FontUtil.getTypeface();
        dayLabel1.setTypeface(typeface);
        dayLabel2.setTypeface(typeface);
        dayLabel3.setTypeface(typeface);
        dayLabel4.setTypeface(typeface);
        dayLabel5.setTypeface(typeface);
        dayLabel6.setTypeface(typeface);
        dayLabel7.setTypeface(typeface);

        // The handler reads the listener when the tap happens, not when it is bound. A listener
        // assigned after construction therefore still receives taps, and a null check guards the
        // call.
        signLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
        signLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
        signLayout3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
        signLayout4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
        signLayout5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
        signLayout6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
        signLayout7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(SignProgressView.this) != null){
                    getListener(SignProgressView.this).onSignClick();
                }
            }
        });
    }

    /**
     * Holds the most recent bounce animation so the next setAnimator call can cancel it before
     * starting another.
     */
    public ObjectAnimator animator;

    /**
     * Makes the given view bob vertically. Its translationY goes from -5 to 5 pixels over 500 ms,
     * then reverses back, and repeats until cancelled. A running previous animation is cancelled
     * first so only one view bounces at a time. That earlier view keeps whatever offset it had
     * when cancelled.
     */
    private void setAnimator(View view) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(view, "translationY", -5f, 5f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Returns the listener field as is, so callers must handle null.
     */
    public static SignClickListener getListener(SignProgressView view){
        return view.listener;
    }

    public interface SignClickListener {
        void onSignClick();
    }

}
