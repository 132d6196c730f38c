/*
 * Home-screen header that shows a progress box and a scattering of tappable award coins. Each coin
 * is built from an AwardData and placed by preset or random offsets using ConstraintLayout
 * parameters. Two endless animators, created at construction, bob and pulse every view in
 * coinViews. That shared list is filled by addCoinViews, emptied by resetCoins and trimmed when a
 * fly-to-box animation ends. Callers set the click listener and the target coinView and
 * coinImageView, call addCoinViews and then startCoinAnimation, and use animateCoinToBox to fly a
 * coin onto the target.
 */
package com.module.homelibrary;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvelia.global.util.LogUtil;
import com.lanvelia.global.util.ScreenUtil;
import com.lanvelia.view.BoxFloatView;
import com.module.gamevaluelibrary.data.AwardData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MainHeaderView extends FrameLayout {


    /**
     * addCoinViews gives each child ConstraintLayout.LayoutParams, whose constraints only take
     * effect under a ConstraintLayout parent.
     */
    public ViewGroup container;
    public BoxFloatView boxView;

    // type 为 1 时按左上角定位，为 2 时按右下角定位
    public static class PositionInfo {
        public final int type;
        /**
         * Offsets are pixels used as margins from the anchored corner: left and top for type 1,
         * right and bottom otherwise.
         */
        public final int offsetX;
        public final int offsetY;

        public PositionInfo(int type, int offsetX, int offsetY, boolean used) {
            this.type = type;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /**
     * Filled by initPositions; addCoinViews uses these in list order before falling back to random
     * slots.
     */
    public List<PositionInfo> positions = new ArrayList<>();
    /**
     * The animators' update listeners read this list on every frame, so coins added after the
     * animators start are animated too.
     */
    public List<View> coinViews = new ArrayList<>();

    public Collection<Animator> coinAnimators;
    public Random random;


    public MainHeaderView(Context context) {
        this(context, null);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public final void initView() {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children inflated into this header.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, this, true);
        container = contentView.findViewById(R.id.container);


        boxView = contentView.findViewById(R.id.box_view);


        initPositions();

        // The box starts GONE and takes no space until setBoxVisible(true).
        setBoxVisible(false);
        // The animators read coinViews only when frames run, so the list may still be empty here.
        coinAnimators = getCoinAnimator();

        random = new Random();
    }

    public final void initPositions() {
        // Four top-left anchored slots; e.g. the first coin sits dp2px(47) from the left and
        // dp2px(115) from the top of the container.
        positions.add(new PositionInfo(1, ScreenUtil.dp2px(47), ScreenUtil.dp2px(115), false));
        positions.add(new PositionInfo(1, ScreenUtil.dp2px(241), ScreenUtil.dp2px(100), false));
        positions.add(new PositionInfo(1, ScreenUtil.dp2px(42), ScreenUtil.dp2px(221), false));
        positions.add(new PositionInfo(1, ScreenUtil.dp2px(257), ScreenUtil.dp2px(208), false));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Infinite animators keep running after detach unless cancelled; cancelling here stops
        // their frame updates.
        if (coinAnimators != null) {
            for (Animator animator : coinAnimators) {
                animator.cancel();
            }
        }
    }

    public void setBoxProgress(long progress) {

        boxView.setBoxProgress(progress);
    }

    public void setOnBoxClickListener(OnClickListener listener) {
        boxView.setOnClickListener(listener);
    }

    public void setBoxVisible(boolean visible) {
        boxView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Builds one coin per award, in list order, and appends each to container and coinViews
     * without removing existing coins, so call resetCoins first to replace a set. The awards list
     * must be non-empty, because Random.nextInt(0) throws IllegalArgumentException.
     */
    public void addCoinViews(List<AwardData> awards) {
        int size = awards.size();
        int dp59 = ScreenUtil.dp2px(59);
        String id;
        // 金额为空时沿用上一个金额
        String num = "";

        // Exactly one award, picked uniformly, is drawn as a red packet; e.g. with 5 awards the
        // index is 0 to 4.
        int redPacketIndex = random.nextInt(size);

        for (int index = 0, viewCount = 0; index < size; index++, viewCount++) {
            AwardData award = awards.get(index);
            id = award.getId();
            Float amount = award.getAmount();

            // intValue truncates the amount, e.g. 12.9f shows as 12. If the first award has a null
            // amount, num stays empty and only the suffix is shown.
            if (amount != null) {
                num = amount.intValue() + "";

            }
            // Inflated without a parent, so its layout params are set explicitly below before
            // addView.
            final View child = View.inflate(getContext(), R.layout.view_random_coin, null);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);


            TextView textView = child.findViewById(R.id.tv_random_num);

            //当前内容为红包
            if (redPacketIndex == index) {
                //设置背景为红包
                ImageView bg = child.findViewById(R.id.image_bg_radom_coin);
                // The hidden text is INVISIBLE rather than GONE, so it still takes space and the
                // red packet keeps a coin's size.
                bg.setImageResource(R.drawable.bg_radom_red_packet);
                //隐藏文本
                textView.setVisibility(INVISIBLE);
            } else {
                textView.setVisibility(VISIBLE);
            }


            // 按顺序取预设位置，预设位置用完后随机生成左侧位置
            PositionInfo info;

            // e.g. with the four presets, coins 0 to 3 take them and the fifth coin onward gets a
            // random left-side slot.
            if (viewCount < positions.size()) {
                info = positions.get(viewCount);
            } else {
                info = getPositionLeft();
            }

            // 0 is ConstraintLayout's PARENT_ID, so type 1 pins start and top to the container;
            // any other type pins end and bottom instead.
            if (info.type == 1) {
                // 向左区域定位
                layoutParams.startToStart = 0;
                layoutParams.topToTop = 0;

                layoutParams.leftMargin = info.offsetX;
                layoutParams.topMargin = info.offsetY;
            } else {
                // 向右区域定位
                layoutParams.endToEnd = 0;
                layoutParams.bottomToBottom = 0;

                layoutParams.rightMargin = info.offsetX;
                layoutParams.bottomMargin = info.offsetY;
            }
            // Padding on a clickable view also enlarges its touch area, and the minimum width
            // stops short amounts from shrinking the coin.
            child.setPadding(ScreenUtil.dp2px(5), ScreenUtil.dp2px(5), ScreenUtil.dp2px(5), ScreenUtil.dp2px(5));
            child.setLayoutParams(layoutParams);
            child.setMinimumWidth(dp59);

            textView.setText(num + "金币");

            //添加tag
            child.setTag(id);
            // The plain tag holds the award id and tag_star_data holds the AwardData, so a click
            // handler can read either from the clicked view.
            child.setTag(R.id.tag_star_data, award);


            // starClickListener is read at click time, so a listener set after the coins are built
            // still gets clicks; with none set, a tap only logs.
            child.setOnClickListener(v -> {
                LogUtil.log("onclick:", starClickListener + "");
                if (starClickListener != null) {
                    starClickListener.onClick(v);
                }
            });

            container.addView(child);

            // Registering here is what lets the running animators move this coin and lets
            // resetCoins remove it.
            coinViews.add(child);

        }
    }

    /**
     * x falls in [0, dp2px(45)) and y in [dp2px(45), dp2px(45) + dp2px(125)); e.g. if those return
     * 90 and 250, x is 0 to 89 and y is 90 to 339.
     */
    private PositionInfo getPositionLeft() {
        int x = new Random().nextInt(ScreenUtil.dp2px(45));

        int y = new Random().nextInt(ScreenUtil.dp2px(125)) + ScreenUtil.dp2px(45);

        return new PositionInfo(1, x, y, false);
    }

    private PositionInfo getPositionRight() {
        int x = new Random().nextInt(ScreenUtil.dp2px(60));

        int y = new Random().nextInt(ScreenUtil.dp2px(60)) + ScreenUtil.dp2px(40);

        return new PositionInfo(2, x, y, false);
    }


    /**
     * Cancels the shared animators and detaches every tracked coin. The animators are not
     * restarted, so call startCoinAnimation again after adding new coins.
     */
    public void resetCoins() {
        if (coinAnimators != null) {
            for (Animator animator : coinAnimators) {
                animator.cancel();
            }
        }
        for (View coinView : coinViews) {
            // A coin that no longer has a parent is skipped, so removing it elsewhere first does
            // no harm.
            ViewGroup parent = (ViewGroup) coinView.getParent();
            if (parent != null) {
                parent.removeView(coinView);
            }
        }
        coinViews.clear();
    }


    /**
     * Both animators run for 1333 ms, repeat forever and move all coins in lockstep. Each one's
     * start value equals its end value, so each repeat begins without a jump.
     */
    private Collection<Animator> getCoinAnimator() {
        Set<Animator> animators = new HashSet<>();
        // This is ValueAnimator.ofFloat with no target object, so the listener applies the value
        // itself, moving coins between -15 and 15 px vertically.
        ValueAnimator translateAnimator = ObjectAnimator.ofFloat(-15f, 15f, -15f);
        translateAnimator.setDuration(1333L);
        translateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            for (View coinView : coinViews) {
                coinView.setTranslationY(value);
            }
        });

        animators.add(translateAnimator);

        ValueAnimator scaleAnimator = ObjectAnimator.ofFloat(1f, 0.7f, 1f)
                .setDuration(1333L);

        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            for (View coinView : coinViews) {
                // The ivStar child is found once per coin and cached under tag_star, avoiding a
                // lookup each frame. Only that icon scales between 1 and 0.7, and view_random_coin
                // must contain it.
                View imageView = (View) coinView.getTag(R.id.tag_star);
                if (imageView == null) {
                    //拿到图标并且添加tag
                    imageView = coinView.findViewById(R.id.ivStar);
                    coinView.setTag(R.id.tag_star, imageView);
                }
                imageView.setScaleX(value);
                imageView.setScaleY(value);
            }
        });

        animators.add(scaleAnimator);
        return animators;
    }


    /**
     * Animators that are already running are skipped, so repeated calls don't restart them. After
     * a cancel from resetCoins or detach, this starts them again.
     */
    public void startCoinAnimation() {
        if (coinAnimators != null) {
            for (Animator animator : coinAnimators) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }
        }
    }


    /**
     * The parameter coinView is the coin that flies, and this.coinView is the target. A plain copy
     * the size of the coin is placed in containerView at the coin's screen position. The copy and
     * the coin both move toward the target, fade to half alpha and shrink. setCoinView and
     * setCoinImageView must have been called first.
     */
    public void animateCoinToBox(ViewGroup containerView,
                                 final View coinView,
                                 Animator.AnimatorListener animatorListener) {
        // 如果容器无效，则将不会显示动画
        if (containerView == null)
            return;
        final View copiesView = new View(coinView.getContext());

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(coinView.getWidth(), coinView.getHeight());
        int[] location = new int[2];
        coinView.getLocationOnScreen(location);
        copiesView.setX(location[0]);
        // Subtracting the status bar height maps screen y into containerView only if that
        // container starts just below the status bar.
        copiesView.setY(location[1] - ScreenUtil.getStatusBarHeight());
        copiesView.setLayoutParams(layoutParams);
        //将view加入容器中
        containerView.addView(copiesView);

        // The end point is a third of the way into the target from its left and top edges; e.g.
        // left 100 and width 90 give endX 130.
        float endX = this.coinView.getLeft() + this.coinView.getWidth() / 3f;
        float endY = this.coinView.getTop() + this.coinView.getHeight() / 3f;

        // Both axes scale by endSize divided by the coin width; e.g. a 40x50 icon and an 80 px
        // coin give 0.5. The coin must already be laid out so its width is nonzero.
        int endSize = Math.min(coinImageView.getWidth(), coinImageView.getHeight());


        AnimatorSet animatorSet = new AnimatorSet();
        float startX = copiesView.getX();
        float startY = copiesView.getY();
        float width = layoutParams.width;
        ObjectAnimator animX = ObjectAnimator.ofFloat(copiesView, "x", startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(copiesView, "y", startY, endY);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(copiesView, "alpha", 1f, 0.5f);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(copiesView, "scaleX", 1f, endSize / width);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(copiesView, "scaleY", 1f, endSize / width);

        // The coin itself gets the same x, y, alpha and scale tracks as the copy, using the copy's
        // start and end values.
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(coinView, "x", startX, endX);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(coinView, "y", startY, endY);
        ObjectAnimator animAlpha1 = ObjectAnimator.ofFloat(coinView, "alpha", 1f, 0.5f);
        ObjectAnimator animScaleX1 = ObjectAnimator.ofFloat(coinView, "scaleX", 1f, endSize / width);
        ObjectAnimator animScaleY1 = ObjectAnimator.ofFloat(coinView, "scaleY", 1f, endSize / width);

        // All ten tracks run together; setDuration on the set applies 500 ms to each child
        // animation.
        animatorSet.playTogether(animX, animY, animAlpha, animScaleX, animScaleY, animX1, animY1, animAlpha1, animScaleX1, animScaleY1);
        animatorSet.setDuration(500);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The coin is detached and dropped from coinViews only if it still has a parent.
                // The copy is always removed before the caller's listener runs.
                ViewGroup parent = (ViewGroup) coinView.getParent();
                if (parent != null) {
                    parent.removeView(coinView);
                    coinViews.remove(coinView);
                }
                containerView.removeView(copiesView);
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationRepeat(animation);
                }
            }
        });
        animatorSet.start();
    }


    public OnClickListener starClickListener;

    public void setOnStarViewClickListener(View.OnClickListener starClickListener) {
        this.starClickListener = starClickListener;
    }

    /**
     * The smaller side of this icon sets the coins' final size in animateCoinToBox.
     */
    public ImageView coinImageView;

    public ImageView getCoinImageView() {
        return coinImageView;
    }

    public void setCoinImageView(ImageView coinImageView) {
        this.coinImageView = coinImageView;
    }

    public ViewGroup getCoinView() {
        return coinView;
    }

    public void setCoinView(ViewGroup coinView) {
        this.coinView = coinView;
    }

    /**
     * Its left, top and size set where animateCoinToBox ends; it must be set before that call.
     */
    public ViewGroup coinView;
}
