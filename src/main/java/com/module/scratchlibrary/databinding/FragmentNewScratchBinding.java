/*
 * Holds typed references to the views of the new-scratch fragment layout, so callers reach them as
 * fields instead of looking them up by id. The subclass FragmentNewScratchBindingImpl finds each
 * view in the inflated hierarchy and passes it to the constructor, which only stores it. The base
 * ViewDataBinding keeps the root and the binding component. Every field is final and marked
 * non-null, so it is fixed once construction ends. Two fields are stub proxies whose content
 * exists only after their stub inflates.
 */
package com.module.scratchlibrary.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.airbnb.lottie.LottieAnimationView;
import com.module.scratchlibrary.CoinFlyFrameLayout;
import com.module.scratchlibrary.NinePalaceView;

public abstract class FragmentNewScratchBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final CoinFlyFrameLayout coinFlyLayout;

  /**
   * Wraps a ViewStub, so its inflated view and binding can be reached through the proxy only after
   * inflation. The Impl's executeBindings refreshes that binding once it exists.
   */
  @NonNull
  public final ViewStubProxy coolDownContainer;

  /**
   * A ConstraintLayout Group, so changing its visibility applies to every view it references in
   * the layout rather than to a view of its own.
   */
  @NonNull
  public final Group coolDownGone;

  /**
   * A second stub proxy, handled the same way as coolDownContainer.
   */
  @NonNull
  public final ViewStubProxy coolDownGuideContainer;

  @NonNull
  public final View extraLayout;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final ImageView ruleClose;

  @NonNull
  public final TextView ruleDesc1;

  @NonNull
  public final TextView ruleDesc2;

  @NonNull
  public final TextView ruleDesc3;

  @NonNull
  public final TextView ruleEnter;

  @NonNull
  public final FrameLayout ruleLayout;

  @NonNull
  public final TextView ruleTitle;

  @NonNull
  public final ConstraintLayout scratchCenterLayout;

  @NonNull
  public final ConstraintLayout scratchCountdownLayout;

  @NonNull
  public final TextView scratchCountdownTime;

  @NonNull
  public final TextView scratchCountdownTitle;

  @NonNull
  public final TextView scratchGenerateBtn;

  @NonNull
  public final LottieAnimationView scratchGuidance;

  @NonNull
  public final ConstraintLayout scratchLayout;

  @NonNull
  public final FrameLayout scratchNinePalaceLayout;

  @NonNull
  public final NinePalaceView scratchNinePalaceView;

  /**
   * Receives the layout's root view (slot 0 in the Impl), not a nested child, even though it is
   * listed among the scratch views.
   */
  @NonNull
  public final ConstraintLayout backgroundLayout;

  @NonNull
  public final TextView scratchTomorrowCome;

  @NonNull
  public final ConstraintLayout scratchWaitOrCountdownLayout;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final View topStatusHeightView;

  @NonNull
  public final View viewBg;

  @NonNull
  public final View weChatLoginView;

  /**
   * Arguments arrive in the Impl's fixed order. Swapping two of the same type, such as the many
   * TextView or ConstraintLayout parameters, still compiles but binds the wrong view, so this
   * order and the Impl's index list must change together.
   */
  public FragmentNewScratchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, CoinFlyFrameLayout coinFlyLayout, ViewStubProxy coolDownContainer,
      Group coolDownGone, ViewStubProxy coolDownGuideContainer, View extraLayout,
      FrameLayout loadingView, ImageView ruleClose, TextView ruleDesc1, TextView ruleDesc2,
      TextView ruleDesc3, TextView ruleEnter, FrameLayout ruleLayout, TextView ruleTitle,
      ConstraintLayout scratchCenterLayout, ConstraintLayout scratchCountdownLayout,
      TextView scratchCountdownTime, TextView scratchCountdownTitle, TextView scratchGenerateBtn,
      LottieAnimationView scratchGuidance, ConstraintLayout scratchLayout,
      FrameLayout scratchNinePalaceLayout, NinePalaceView scratchNinePalaceView,
      ConstraintLayout backgroundLayout, TextView scratchTomorrowCome,
      ConstraintLayout scratchWaitOrCountdownLayout, Space topSpace, View topStatusHeightView,
      View viewBg, View weChatLoginView) {
    // The super call receives the local field count, which the Impl passes as 0 because no
    // observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.coinFlyLayout = coinFlyLayout;
    this.coolDownContainer = coolDownContainer;
    this.coolDownGone = coolDownGone;
    this.coolDownGuideContainer = coolDownGuideContainer;
    this.extraLayout = extraLayout;
    this.loadingView = loadingView;
    this.ruleClose = ruleClose;
    this.ruleDesc1 = ruleDesc1;
    this.ruleDesc2 = ruleDesc2;
    this.ruleDesc3 = ruleDesc3;
    this.ruleEnter = ruleEnter;
    this.ruleLayout = ruleLayout;
    this.ruleTitle = ruleTitle;
    this.scratchCenterLayout = scratchCenterLayout;
    this.scratchCountdownLayout = scratchCountdownLayout;
    this.scratchCountdownTime = scratchCountdownTime;
    this.scratchCountdownTitle = scratchCountdownTitle;
    this.scratchGenerateBtn = scratchGenerateBtn;
    this.scratchGuidance = scratchGuidance;
    this.scratchLayout = scratchLayout;
    this.scratchNinePalaceLayout = scratchNinePalaceLayout;
    this.scratchNinePalaceView = scratchNinePalaceView;
    this.backgroundLayout = backgroundLayout;
    this.scratchTomorrowCome = scratchTomorrowCome;
    this.scratchWaitOrCountdownLayout = scratchWaitOrCountdownLayout;
    this.topSpace = topSpace;
    this.topStatusHeightView = topStatusHeightView;
    this.viewBg = viewBg;
    this.weChatLoginView = weChatLoginView;
  }
}
