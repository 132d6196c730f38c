package com.base.custom

import android.view.View

/** A content (news) ad whose view follows the host's lifecycle. */
interface AdLifecycle {
    val view: View?
    val adObject: Any?

    fun onResume()
    fun onPause()
    fun onDestroy()
}
