/*
 * Shows power saving ads through AdManager, with ad IDs resolved by AdIdManager. The native path
 * builds a native request with a fixed layout and inserts the delivered view into a container the
 * caller supplies. The interstitial path runs a caller-supplied action once the ad closes or fails
 * to show. Each call creates a new listener bound to its own container or action, and every other
 * callback is left empty.
 */
package com.module.powersaving

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dalnora.AdListener
import com.base.custom.Ad
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.ShellAdListener

object SimpleAdObject {

    // 原生广告，展示到 adContainer 中
    fun showNativeAd(activity: Activity, adContainer: ViewGroup) {
        val adRequest = AdManager.createNativeRequest(
            com.lanvelia.R.layout.ad_idiom_native_answer_result, null,
            null, false
        )
        // The native ad uses the TANKUANGHOU key, while the interstitial below uses TANKUANGQIAN.
        AdManager.showAd(
            activity,
            AdIdManager.getAdId(ShellPosition.POWERSAVING, AdKey.TANKUANGHOU),
            NativeAdContainerListener(adContainer), adRequest
        )
    }

    class NativeAdContainerListener(private val adContainer: ViewGroup) : AdListener {
        override fun onNative(adId: String?, view: View?, ad: Ad?) {
            // A null view leaves the container untouched. Otherwise the old children are removed
            // first, so repeated deliveries show only the newest ad view.
            view?.let {
                adContainer.removeAllViews()
                adContainer.addView(
                    it,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // A LinearLayout parent reads this gravity to center the wrap-content ad
                        // view horizontally.
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                )
            }
        }

        override fun onAdShowFailure(adId: String?, ad: Ad?) {

        }

        override fun onAdRewarded(adId: String?, ad: Ad?) {

        }

        override fun onAdClosed(adId: String?, isCompletion: Boolean, ad: Ad?) {

        }

        override fun onAdClicked(adId: String?, ad: Ad?) {

        }

        override fun onAdShow(adId: String?, ad: Ad?) {

        }
    }

    // 插屏广告，关闭或展示失败后执行 action
    fun showInterstitialAd(activity: Activity, action: () -> Unit) {
        // Unlike the native path, this call also passes ShellAdListener.instance when resolving
        // the ad ID.
        AdManager.showAd(
            activity,
            AdIdManager.getAdId(
                ShellPosition.POWERSAVING,
                AdKey.TANKUANGQIAN,
                ShellAdListener.instance
            ),
            InterstitialCloseListener(action)
        )
    }

    private class InterstitialCloseListener(val action: () -> Unit) : AdListener {
        override fun onNative(adId: String?, view: View?, ad: Ad?) {

        }

        /**
         * The action runs on show failure as well as on close, so the caller's flow continues
         * whether or not the ad appeared.
         */
        override fun onAdShowFailure(adId: String?, ad: Ad?) {
            action.invoke()
        }

        override fun onAdRewarded(adId: String?, ad: Ad?) {

        }

        override fun onAdClosed(adId: String?, isCompletion: Boolean, ad: Ad?) {
            // The action runs regardless of isCompletion.
            action.invoke()
        }

        override fun onAdClicked(adId: String?, ad: Ad?) {

        }

        override fun onAdShow(adId: String?, ad: Ad?) {

        }
    }
}
