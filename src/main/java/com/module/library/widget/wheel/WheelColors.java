/*
 * Holds the fixed palette the wheel drawables fall back to; each value is parsed once when the
 * class loads and shared by every drawable.
 */
package com.module.library.widget.wheel;

import android.graphics.Color;

public class WheelColors {
    public static final int LIGHT_GRAY = Color.parseColor("#dddddd");
    public static final int BLUE = Color.parseColor("#83cde6");
    public static final int TRANSLUCENT_GRAY = Color.parseColor("#f0cfcfcf");
    public static final int GRAY = Color.parseColor("#b5b5b5");
    public static final int DARK_GRAY = Color.parseColor("#666666");
}
