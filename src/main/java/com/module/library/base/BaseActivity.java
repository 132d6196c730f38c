/*
 * In onCreate, prepares the window of every subclass before the subclass adds its content: an
 * optional theme, no action bar, and a transparent status bar that content lays out beneath.
 */
package com.module.library.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 描述:Activity基类。内容画到状态栏下面，页面用状态栏高度自己留白；返回键交给 onBackClick。
 */
public class BaseActivity extends AppCompatActivity {

    public static class StatusInfo {
        public final int statusBarHeight;

        public StatusInfo(int statusBarHeight) {
            this.statusBarHeight = statusBarHeight;
        }
    }

    /**
     * 子类的主题，0 表示用清单里的主题
     */
    public int getCustomTheme() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, so that the window and its views are
        // built with it.
        if (getCustomTheme() != 0) {
            setTheme(getCustomTheme());
        }
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Below Lollipop, nothing here changes the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public StatusInfo getStatusInfo() {
        // Looks the system dimension up by name. If the platform lacks it, the id is 0 and the
        // method returns null, so callers must check for null before using the height.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? null : new StatusInfo(getResources().getDimensionPixelSize(id));
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * 返回键和页面上的返回按钮
     */
    public void onBackClick() {
        finish();
    }
}
