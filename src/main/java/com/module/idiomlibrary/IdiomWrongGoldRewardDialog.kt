/*
 * A full-screen dialog shown after a wrong answer. Its buttons report to a
 * RewardDialogFactory.Listener, and when the ad info has a dialog id it loads a native ad into a
 * bottom container. The dismissed flag and the ad field are shared between dismiss and the ad
 * callback. An ad that arrives after the dialog has closed is destroyed rather than shown, and an
 * ad that is showing is destroyed on dismiss.
 */
package com.module.idiomlibrary

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.base.custom.Ad
import com.lanvelia.DialogAction
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.downloadapp.DownloadAppAdListener
import com.lanvelia.data.AdInfo

/**
 * Wrong-answer dialog: look up the idioms' meaning or go on to the next question, with a native ad
 * at the bottom.
 */
class IdiomWrongGoldRewardDialog(
    private val activity: FragmentActivity,
    adInfo: AdInfo,
    private val listener: RewardDialogFactory.Listener
) : Dialog(activity, R.style.money_sdk_no_dim_dialog) {

    private var ad: Ad? = null
    /**
     * Set by dismiss and checked when the native ad arrives, because loading can finish after the
     * dialog is gone.
     */
    private var dismissed = false

    init {
        setContentView(R.layout.dialog_idiom_wrong)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setCanceledOnTouchOutside(false)
        // A back-key cancel reports both onCancel and onClosed(true), so the listener sees a close
        // on this path too.
        setOnCancelListener {
            listener.onCancel()
            listener.onClosed(true)
        }
        // Does not dismiss; the listener gets the dialog and decides whether to close it.
        findViewById<View>(R.id.idiom_wrong_interpretation).setOnClickListener {
            listener.onInterpretationClick(this)
        }
        // Dismiss comes first, so the ad is destroyed before the listener moves on to the next
        // question.
        findViewById<View>(R.id.idiom_wrong_continue).setOnClickListener {
            dismiss()
            listener.onContinueClick(DialogAction.MORE)
            listener.onClosed(true)
        }
        findViewById<View>(R.id.close_btn).setOnClickListener {
            dismiss()
            listener.onClosed(true)
        }
        // With no dialog id no ad is requested, and the container keeps the visibility its layout
        // gives it.
        adInfo.dialog_id?.let { loadAd(it) }
    }

    private fun loadAd(adId: String) {
        val adRequest = AdManager.createNativeRequest(R.layout.ad_idiom_native_answer_result, null, null, false)
        AdManager.showAd(activity, adId, object : DownloadAppAdListener() {
            override fun getLayoutId(): Int {
                return R.layout.ad_native_download_app
            }

            override fun onNative(s: String?, view: View?, ad: Ad?) {
                super.onNative(s, view, ad)
                if (dismissed) {
                    ad?.destroy()
                    return
                }
                // If the base listener gives no view, the ad is neither stored nor shown.
                val adView = getAdView() ?: return
                this@IdiomWrongGoldRewardDialog.ad = ad
                findViewById<RelativeLayout>(R.id.ad_container).run {
                    removeAllViews()
                    visibility = View.VISIBLE
                    addView(adView)
                }
            }

            override fun onAdClosed(s: String?, b: Boolean, ad: Ad?) {
                findViewById<RelativeLayout>(R.id.ad_container).removeAllViews()
            }

            override fun onAdShow(s: String?, ad: Ad?) {}
            override fun onAdShowFailure(s: String?, ad: Ad?) {}
        }, adRequest)
    }

    override fun dismiss() {
        super.dismiss()
        dismissed = true
        ad?.destroy()
        ad = null
    }

    /**
     * Passes an activity result on to the ad that is showing. After dismiss the field is null and
     * the call does nothing.
     */
    fun handleActivityResult(activity: Activity, requestCode: Int) {
        ad?.reportOffer(activity, requestCode)
    }
}
