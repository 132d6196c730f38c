/*
 * Data-binding class for layout activity_main: its constructor passes binding component, root and
 * local field count to ViewDataBinding and stores each view it receives in a final public field.
 * MainActivity reads these fields directly for the pager, the tab-bar container, the guidance mask
 * and the dim layer.
 */
package com.elrivel.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;

import com.elrivel.view.GuidanceView;
import com.lanvelia.view.CircleProgressView;

/**
 * Binding of layout activity_main; ActivityMainBindingImpl fills it.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final CircleProgressView circleProgressV;
    /**
     * Empty container into which MainActivity adds the tab bar it builds in code.
     */
    @NonNull
    public final FrameLayout containerNavigation;
    @NonNull
    public final AppCompatImageView downloadImage;
    @NonNull
    public final TextView mainGuidanceStartAmount;
    @NonNull
    public final ConstraintLayout mainGuidanceStartLayout;
    @NonNull
    public final TextView mainGuidanceStartT1;
    @NonNull
    public final TextView mainGuidanceStartT2;
    /**
     * Guidance mask; MainActivity shows it, sets tips and hole, and listens for it to finish.
     */
    @NonNull
    public final GuidanceView mainGuidanceView;
    /**
     * Tab pager; MainActivity turns off user swipes and sets its adapter.
     */
    @NonNull
    public final ViewPager2 mainPager;
    /**
     * A ViewStubProxy wraps a ViewStub whose layout is inflated only on demand, so its view is
     * absent until then; wifiGuideLayout works the same.
     */
    @NonNull
    public final ViewStubProxy userGuideLayout;
    /**
     * Dim layer whose alpha and visibility MainActivity sets from LayerEvent.
     */
    @NonNull
    public final View viewMontmorilloniteLayer;
    @NonNull
    public final ViewStubProxy wifiGuideLayout;

    /**
     * Views arrive in field order; swapping two arguments of one type, such as the TextViews,
     * would bind the wrong view without a compile error.
     */
    protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            CircleProgressView circleProgressV, FrameLayout containerNavigation, AppCompatImageView downloadImage,
            TextView mainGuidanceStartAmount, ConstraintLayout mainGuidanceStartLayout, TextView mainGuidanceStartT1,
            TextView mainGuidanceStartT2, GuidanceView mainGuidanceView, ViewPager2 mainPager,
            ViewStubProxy userGuideLayout, View viewMontmorilloniteLayer, ViewStubProxy wifiGuideLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.circleProgressV = circleProgressV;
        this.containerNavigation = containerNavigation;
        this.downloadImage = downloadImage;
        this.mainGuidanceStartAmount = mainGuidanceStartAmount;
        this.mainGuidanceStartLayout = mainGuidanceStartLayout;
        this.mainGuidanceStartT1 = mainGuidanceStartT1;
        this.mainGuidanceStartT2 = mainGuidanceStartT2;
        this.mainGuidanceView = mainGuidanceView;
        this.mainPager = mainPager;
        this.userGuideLayout = userGuideLayout;
        this.viewMontmorilloniteLayer = viewMontmorilloniteLayer;
        this.wifiGuideLayout = wifiGuideLayout;
    }
}
