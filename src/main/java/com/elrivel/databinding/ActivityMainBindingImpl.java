/*
 * Data-binding implementation for the main screen layout. A static table maps view ids to slots in
 * a 13-element bindings array, and the constructor casts those slots to the view types the
 * superclass expects. It also wraps two ViewStubs in proxies. One dirty bit, 0x1, is set by
 * invalidateAll and cleared by executeBindings. That pass applies a constant gradient background
 * and then runs the bindings of any stub that has been inflated.
 */
package com.elrivel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;

import com.lanvelia.utils.GradientBindingAdapter;
import com.lanvelia.view.CircleProgressView;
import com.elrivel.view.GuidanceView;
import com.wealth.battery.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Values are slot indices in the bindings array; slots 0 and 1, the root and
        // mainGuidanceStartLayout, have no id entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_pager, 2);
        sViewsWithIds.put(R.id.circleProgressV, 3);
        sViewsWithIds.put(R.id.downloadImage, 4);
        sViewsWithIds.put(R.id.containerNavigation, 5);
        sViewsWithIds.put(R.id.view_montmorillonite_layer, 6);
        sViewsWithIds.put(R.id.main_guidance_view, 7);
        sViewsWithIds.put(R.id.main_guidance_start_t1, 8);
        sViewsWithIds.put(R.id.main_guidance_start_t2, 9);
        sViewsWithIds.put(R.id.main_guidance_start_amount, 10);
        sViewsWithIds.put(R.id.user_guide_layout, 11);
        sViewsWithIds.put(R.id.wifi_guide_layout, 12);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count, one more than the highest index 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CircleProgressView) bindings[3]
            , (FrameLayout) bindings[5]
            , (AppCompatImageView) bindings[4]
            , (TextView) bindings[10]
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (GuidanceView) bindings[7]
            , (ViewPager2) bindings[2]
            , new ViewStubProxy((ViewStub) bindings[11])
            , (View) bindings[6]
            , new ViewStubProxy((ViewStub) bindings[12])
            );
        // Clears the tags on slots 0 and 1, the two views that are not located through the id
        // table.
        this.mainGuidanceStartLayout.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets each stub proxy attach its inflated layout's binding to this one.
        this.userGuideLayout.setContainingBinding(this);
        this.wifiGuideLayout.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit executeBindings tests.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts as all ones, so this reports pending work even before the first
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports success for any variable id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset under the lock, so an invalidateAll arriving during
        // binding sets a fresh bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

                // All arguments are constants, so this only needs to run once after each
                // invalidation.
                GradientBindingAdapter.setGradientBackground(this.mainGuidanceStartLayout, null, null, null, "#FFFFFFFF", 11, null, null, null);
        }
        // A stub that has not been inflated has no binding and is skipped.
        if (userGuideLayout.getBinding() != null) {
            executeBindingsOn(userGuideLayout.getBinding());
        }
        if (wifiGuideLayout.getBinding() != null) {
            executeBindingsOn(wifiGuideLayout.getBinding());
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
