/*
 * Keeps the activity's first content child sized to the visible window height. The constructor
 * finds that child and registers a global layout listener, so every layout pass calls
 * adjustHeight. adjustHeight measures with computeVisibleHeight and only acts when the height
 * changed since the last pass. It then rewrites the child's layout height and requests a layout.
 * The listener holds the helper, so attach needs to keep no reference to it.
 */
package com.module.library.base;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

// Resizes the activity's content view to the visible window area on layout changes (e.g. soft keyboard).
public class KeyboardResizeHelper {
    public Activity activity;
    public View contentView;
    /**
     * Starts at 0, so the first layout pass with any visible height triggers an adjustment.
     */
    public int previousHeight;
    public FrameLayout.LayoutParams contentParams;
    public static void handleLayoutChange(KeyboardResizeHelper resizeHelper) {
        resizeHelper.adjustHeight();
    }
    public final void adjustHeight() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != previousHeight) {
            int usableHeight;
            if (Build.VERSION.SDK_INT < 19) {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                usableHeight = visibleHeight - rect.top;
            } else {
                usableHeight = visibleHeight;
            }
            // On API 19 and later usableHeight equals visibleHeight, so this is 0. For example, a
            // visible height of 1200 sets the height to 1200.
            int heightDifference = usableHeight - visibleHeight;
            if (heightDifference > usableHeight / 4) {
                contentParams.height = usableHeight - heightDifference;
            } else {
                contentParams.height = usableHeight;
            }
            contentView.requestLayout();
            // Recorded after requestLayout, so the layout pass that follows sees no change and
            // does not adjust again.
            previousHeight = visibleHeight;
        }
    }
    public static void attach(Activity activity) {
        new KeyboardResizeHelper(activity);
    }
    public final int computeVisibleHeight() {
        Rect decorRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
        int statusBarHeight = decorRect.top;
        Rect contentRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(contentRect);
        if (Build.VERSION.SDK_INT >= 19) {
            // Adds the decor frame's top, the status bar height, to the visible frame's height.
            // For example, a frame from 60 to 1200 with a decor top of 60 gives 1200.
            return contentRect.bottom - contentRect.top + statusBarHeight;
        }
        return contentRect.bottom - contentRect.top;
    }
    public KeyboardResizeHelper(Activity activity) {
        super();
        this.activity = activity;
        // setContentView must have run first, or there is no child at index 0 and the listener
        // call below fails.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                KeyboardResizeHelper.handleLayoutChange(KeyboardResizeHelper.this);
            }
        });
        // The cast requires the child's layout params to be FrameLayout.LayoutParams.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }
}
