package com.lanvelia.utils

import android.view.View

/** Shown (VISIBLE) or hidden (GONE). */
var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
