package app.clean.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.base.custom.Ad
import com.dalnora.AdListener
import com.tool.R

internal class NativeAdListener(
    private val adHolder: AdHolder,
    private val activity: Activity,
    private val resultCallback: (ret: Boolean) -> Unit,
    private val viewCallback: (view: View) -> Unit,
    private val showCallback: () -> Unit
) : AdListener {

    override fun onNative(placement: String?, view: View?, ad: Ad?) {
        if (!ActivityChecker.isActive(activity)) {
            return
        }
        if (view == null) {
            adHolder.dialog?.dismiss()
            if (adHolder.awaitingResult) {
                adHolder.awaitingResult = false
                resultCallback.invoke(false)
            }
        } else {
            view.findViewById<View>(R.id.native_ad_no)
                ?.setOnClickListener(AdNoClickListener(adHolder, resultCallback))
            view.findViewById<View>(R.id.native_ad_close_bg)
                ?.setOnClickListener(AdCloseListener(adHolder, resultCallback))

            view.findViewById<ViewGroup>(R.id.native_ad_media_container)?.apply {
                if (childCount > 0) {
                    for (index in 0 until childCount) {
                        val child = getChildAt(index)
                        if (child is ImageView) {
                            child.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (child is FrameLayout) {
                            val childLayoutParams = child.layoutParams
                            childLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            childLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            child.layoutParams = childLayoutParams
                        }
                    }
                }
            }

            view.findViewById<View>(R.id.stateBar)?.apply {
                visibility = View.VISIBLE
                val resourceId = activity.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
                val layoutParams = layoutParams
                layoutParams.height =
                    if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0
                setLayoutParams(layoutParams)
            }


            val nativeDialog = NativeAdDialog(activity, view)
            adHolder.nativeDialog = nativeDialog
            nativeDialog.show()
            viewCallback(view)
        }
    }

    override fun onAdShow(placement: String?, ad: Ad?) {
        adHolder.ad = ad
        adHolder.dialog?.dismiss()
        showCallback()
    }

    override fun onAdShowFailure(placement: String?, ad: Ad?) {
        adHolder.ad = ad
        adHolder.dialog?.dismiss()
        if (adHolder.awaitingResult) {
            adHolder.awaitingResult = false
            resultCallback.invoke(false)
        }
    }

    override fun onAdRewarded(placement: String?, ad: Ad?) {
    }

    override fun onAdClosed(placement: String?, success: Boolean, ad: Ad?) {
        adHolder.dialog?.dismiss()
        if (adHolder.awaitingResult) {
            adHolder.awaitingResult = false
            resultCallback.invoke(true)
        }
    }

    override fun onAdClicked(placement: String?, ad: Ad?) {
    }
}
