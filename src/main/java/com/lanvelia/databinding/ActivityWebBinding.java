package com.lanvelia.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the web screen layout. The subclass binds a gradient onto rootLayout.
 */
public abstract class ActivityWebBinding extends ViewDataBinding {

    @NonNull
    public final ImageView back;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView title;

    @NonNull
    public final WebView webview;

    /**
     * i is passed to ViewDataBinding as the local field count. The views follow in the order back,
     * rootLayout, title, webview.
     */
    public ActivityWebBinding(Object obj, View view, int i, ImageView imageView, ConstraintLayout constraintLayout, TextView textView, WebView webView) {
        super(obj, view, i);
        this.back = imageView;
        this.rootLayout = constraintLayout;
        this.title = textView;
        this.webview = webView;
    }
}
