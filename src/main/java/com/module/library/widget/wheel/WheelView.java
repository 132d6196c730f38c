package com.module.library.widget.wheel;

// The style and theme types the wheel background drawables are built from.
public final class WheelView {

    public enum WheelStyle {
        Common, Holo
    }

    // Colours and line width of a wheel; -1 means unset.
    public static class WheelTheme {
        public int backgroundColor = -1;
        public int lineWidth = -1;
        public int lineColor = -1;
    }
}
