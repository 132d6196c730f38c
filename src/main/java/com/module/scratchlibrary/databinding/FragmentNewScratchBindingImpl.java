/*
 * Builds a FragmentNewScratchBinding from an inflated layout and runs its one data-driven binding.
 * The static table sViewsWithIds maps each view id to a slot in the bindings array that
 * mapBindings fills by walking the hierarchy. The second constructor casts those slots into the
 * base-class fields and keeps two id-less views of its own. Rebinding is driven by mDirtyFlags:
 * invalidateAll marks it, requestRebind schedules the work, and executeBindings consumes the
 * flags, applies the gradient background and then refreshes any inflated stub bindings. There are
 * no variables or observable fields, so nothing else triggers a rebind.
 */
package com.module.scratchlibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lanvelia.utils.GradientBindingAdapter;
import com.module.scratchlibrary.R;

public class FragmentNewScratchBindingImpl extends FragmentNewScratchBinding {

    /**
     * Null, so mapBindings has no included binding layouts to resolve.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 2 are absent: 0 is the root, and 1 and 2 are views without ids that are
        // reached by their tags. Slots with ids therefore run from 3 to 31, which matches the
        // array size of 32 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.extra_layout, 3);
        sViewsWithIds.put(R.id.topStatusHeightView, 4);
        sViewsWithIds.put(R.id.view_bg, 5);
        sViewsWithIds.put(R.id.top_space, 6);
        sViewsWithIds.put(R.id.back, 7);
        sViewsWithIds.put(R.id.rule_enter, 8);
        sViewsWithIds.put(R.id.scratch_layout, 9);
        sViewsWithIds.put(R.id.scratch_nine_palace_layout, 10);
        sViewsWithIds.put(R.id.scratch_nine_palace_view, 11);
        sViewsWithIds.put(R.id.scratch_wait_or_countdown_layout, 12);
        sViewsWithIds.put(R.id.scratch_generate_btn, 13);
        sViewsWithIds.put(R.id.scratch_center_layout, 14);
        sViewsWithIds.put(R.id.scratch_countdown_layout, 15);
        sViewsWithIds.put(R.id.scratch_countdown_title, 16);
        sViewsWithIds.put(R.id.scratch_countdown_time, 17);
        sViewsWithIds.put(R.id.scratch_tomorrow_come, 18);
        sViewsWithIds.put(R.id.scratch_guidance, 19);
        sViewsWithIds.put(R.id.cool_down_container, 20);
        sViewsWithIds.put(R.id.cool_down_gone, 21);
        sViewsWithIds.put(R.id.cool_down_guide_container, 22);
        sViewsWithIds.put(R.id.coinFlyLayout, 23);
        sViewsWithIds.put(R.id.rule_layout, 24);
        sViewsWithIds.put(R.id.rule_title, 25);
        sViewsWithIds.put(R.id.rule_close, 26);
        sViewsWithIds.put(R.id.rule_desc1, 27);
        sViewsWithIds.put(R.id.rule_desc2, 28);
        sViewsWithIds.put(R.id.rule_desc3, 29);
        sViewsWithIds.put(R.id.loading_view, 30);
        sViewsWithIds.put(R.id.weChatLoginView, 31);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Like mboundView1 (slot 1), slot 2 has no id, so it is kept here instead of in a base-class
     * field. executeBindings paints its gradient background.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView2;

    /**
     * Bit 0x1 means the whole binding must be reapplied. Starting at -1 makes hasPendingBindings
     * report true before the first pass, and the invalidateAll call in the constructor narrows the
     * value to 0x1.
     */
    public long mDirtyFlags = -1L;

    public FragmentNewScratchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 32-slot array using the id table, and the other
        // constructor then consumes that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    public FragmentNewScratchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at that slot in the layout; otherwise construction
        // fails with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (com.module.scratchlibrary.CoinFlyFrameLayout) bindings[23]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[20])
            , (androidx.constraintlayout.widget.Group) bindings[21]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[22])
            , (android.view.View) bindings[3]
            , (android.widget.FrameLayout) bindings[30]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[8]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[13]
            , (com.airbnb.lottie.LottieAnimationView) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[10]
            , (com.module.scratchlibrary.NinePalaceView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.widget.Space) bindings[6]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[31]
            );
        // Registers this binding as the container of each stub proxy; the proxy uses it when its
        // stub inflates.
        this.coolDownContainer.setContainingBinding(this);
        this.coolDownGuideContainer.setContainingBinding(this);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        // Clears the tag that was used to locate this view while mapping.
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.backgroundLayout.setTag(null);
        // Stores this binding on the root so it can later be retrieved from the view.
        setRootTag(root);
        // Must come last: it sets bit 0x1 and requests a rebind, so the first pass runs only after
        // every field above is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the flags; with only one bit defined, this is the same
                // as marking everything dirty.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases, so a field change never schedules a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the same lock that invalidateAll uses, so a concurrent
        // invalidation either lands in this pass or leaves its bit for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs only when bit 0x1 is set, that is, once after construction or after invalidateAll.
        // The arguments are a constant color string, the value 5 and nulls, so repeating the call
        // gives the same result.
        if ((dirtyFlags & 0x1L) != 0) {
            GradientBindingAdapter.setGradientBackground(this.mboundView2, null, null, null, "#FFFFFFFF", 5, null, null, null);
        }
        // getBinding stays null until the stub inflates with a binding layout; after that, the
        // stub's pending bindings run as part of this pass.
        if (coolDownContainer.getBinding() != null) {
            executeBindingsOn(coolDownContainer.getBinding());
        }
        if (coolDownGuideContainer.getBinding() != null) {
            executeBindingsOn(coolDownGuideContainer.getBinding());
        }
    }
}
