package com.lanvelia.utils

import android.content.res.Resources

/** dp to pixels as a Float, for drawing. */
object DensityUtil {
    @JvmStatic
    fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
