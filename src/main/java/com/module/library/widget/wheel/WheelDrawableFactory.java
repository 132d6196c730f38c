/*
 * Picks the wheel drawable for a style: Common and Holo get their own subclasses with item and
 * shadow sizes, and any other style gets the plain background, which ignores itemHeight and
 * shadowHeight.
 */
package com.module.library.widget.wheel;

import android.graphics.drawable.Drawable;

public class WheelDrawableFactory {

    public static Drawable create(WheelView.WheelStyle wheelStyle, int width, int height, WheelView.WheelTheme config, int itemHeight, int shadowHeight) {

        // A null wheelStyle throws NullPointerException here.
        if (wheelStyle.equals(WheelView.WheelStyle.Common)) {
            return new CommonWheelDrawable(width, height, config, itemHeight, shadowHeight);
        } else if (wheelStyle.equals(WheelView.WheelStyle.Holo)) {
            return new HoloWheelDrawable(width, height, config, itemHeight, shadowHeight);
        } else {
            return new BaseWheelDrawable(width, height, config);
        }
    }
}
