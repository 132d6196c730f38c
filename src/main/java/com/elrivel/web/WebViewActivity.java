/*
 * Shows the page named by the intent extra "url" in a WebView with JavaScript enabled. The toolbar
 * title follows the page title, and the back button closes the activity. onCreate inflates the
 * layout and then calls initViews, which sets status-bar styling, finds the views and finally
 * calls loadUrl. That order matters because loadUrl uses both webView and titleView.
 */
package com.elrivel.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.lanvelia.global.basic.BasicActivity;
import com.wealth.battery.R;

@Route(path = "/money_sdk/webview/WebViewActivity")
public class WebViewActivity extends BasicActivity {

    public WebView webView;

    public ImageView backButton;

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated here, before initViews calls findViewById.
        DataBindingUtil.setContentView(this, R.layout.activity_web);
        initViews();
    }

    public final void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarDarkIcon(false);
        immersionBar.init();
    }

    public void loadUrl() {
        // 获取传递过来的URL
        String url = getIntent().getStringExtra("url");

        // 加载URL
        webView.loadUrl(url);

        // The page title callback writes into titleView, which initViews assigns before calling
        // loadUrl.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
    }

    public final void initViews() {
        initImmersionBar();
        // 初始化WebView
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); // 启用JavaScript
        backButton = findViewById(R.id.back);
        // Back finishes the activity instead of stepping back through web history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(com.kwad.sdk.R.id.title);
        // Runs last because it depends on every view found above.
        loadUrl();
    }
}
