/*
 * Puts a delivered ad view at the center of an AdContainerView, hiding the container's placeholder
 * image and stopping its loading animation, and on removal empties the container and takes it out
 * of its own parent.
 */
package app.clean.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tool.ui.view.AdContainerView

class AdContainerCallback(private val container: AdContainerView,
                          slot: Int,
                          private val onLoaded: () -> Unit): AdEventListener {
    override fun onAdLoaded(adType: String?, adView: View) {
        // The caller's onLoaded runs first. The ad view is then detached from any earlier parent,
        // because a view that still has a parent cannot be added to a second one.
        onLoaded()
        (adView.parent as ViewGroup?)?.removeView(adView)
        // 居中显示
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        container.addView(adView, layoutParams)
        container.placeholderImage?.visibility = View.GONE
        // The animator is cancelled and its reference cleared so it cannot keep running behind the
        // shown ad.
        container.loadingAnimator?.cancel()
        container.loadingAnimator = null
        container.onAdLoadSuccess?.invoke()

    }

    override fun onAdRemoved(adType: String?, removedAll: Boolean?) {
        container.removeAllViews()

        if (container.parent != null) {
            (container.parent as ViewGroup).removeView(container)
        }
    }
}
