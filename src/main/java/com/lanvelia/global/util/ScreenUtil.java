/*
 * Every value comes from Resources.getSystem(), so it describes the whole device, not one activity
 * or window.
 */
package com.lanvelia.global.util;

import android.content.res.Resources;

/**
 * Screen sizes in pixels, from the system resources.
 */
public class ScreenUtil {

  public static int dp2px(float dp) {
    // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5, cast to
    // 28.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getStatusBarHeight() {
    Resources res = Resources.getSystem();
    int id = res.getIdentifier("status_bar_height", "dimen", "android");
    // An id of 0 means the dimen was not found, and the height is then 0.
    return id > 0 ? res.getDimensionPixelSize(id) : 0;
  }
}
