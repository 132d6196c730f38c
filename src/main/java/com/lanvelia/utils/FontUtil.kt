package com.lanvelia.utils

import android.graphics.Typeface

object FontUtil {

    /** The typeface of numbers (coins, countdowns). */
    @JvmStatic
    fun getTypeface(): Typeface = Typeface.DEFAULT_BOLD
}
