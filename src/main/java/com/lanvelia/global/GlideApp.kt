package com.lanvelia.global

import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Glide's request manager of an activity. */
object GlideApp {
    @JvmStatic
    fun with(activity: Activity): RequestManager = Glide.with(activity)
}
