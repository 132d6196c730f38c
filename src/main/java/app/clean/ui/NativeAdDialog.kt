package app.clean.ui

import android.app.Activity
import android.app.Dialog
import android.view.View

/** A native ad view shown full screen. */
internal class NativeAdDialog(activity: Activity, view: View) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    init {
        setContentView(view)
        setCancelable(false)
    }
}
