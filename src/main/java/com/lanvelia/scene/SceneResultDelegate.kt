/*
 * Wraps the result layout's root view so the activity can set and toggle the tip and body text
 * views and load a native ad into the ad container. Every method looks up its view by id on each
 * call instead of caching it. showNativeAd builds a native request with the answer-result ad
 * layout. It adds the rendered view once the ad library delivers it through onNative.
 */
package com.lanvelia.scene

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.R
import com.lanvelia.ad.AdManager
import com.lanvelia.utils.setVisible

class SceneResultDelegate(var rootView: View) {

    fun setTvTipVisible(result: Boolean) {
        rootView.findViewById<View>(R.id.function_over_result_tv_tip).setVisible(result)
    }

    fun setTvVisible(result: Boolean) {
        rootView.findViewById<View>(R.id.function_over_result_tv).setVisible(result)
    }

    fun setTvText(text: String) {
        rootView.findViewById<TextView>(R.id.function_over_result_tv).text = text;
    }

    fun setTvTipText(text: String) {
        rootView.findViewById<TextView>(R.id.function_over_result_tv_tip).text = text;
    }

    /**
     * Returns on an empty ad id. The container is found before showAd so the onNative callback can
     * reuse it.
     */
    fun showNativeAd(adId: String, activity: Activity) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        val request = AdManager.createNativeRequest(
                R.layout.ad_idiom_native_answer_result,
                null, null, false);
        val container = rootView.findViewById<ViewGroup>(R.id.function_ad_container)
        AdManager.showAd(activity, adId, object : AdListener {
            override fun onAdClosed(position: String?, b: Boolean, ad: Ad?) {
            }

            override fun onAdShow(position: String?, ad: Ad?) {
            }

            override fun onAdShowFailure(position: String?, ad: Ad?) {
            }

            override fun onAdRewarded(position: String?, ad: Ad?) {
            }

            override fun onAdClicked(position: String?, ad: Ad?) {
            }

            // Only this callback acts. A null view leaves the container unchanged, while a
            // non-null one replaces any earlier ad view, wrapped to its own size and centred
            // horizontally.
            override fun onNative(position: String?, view: View?, ad: Ad?) {
                if (view != null) {
                    container.removeAllViews()
                    val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT
                            , LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    container.addView(view, layoutParams)
                }
            }
        }, request)
    }
}
