/*
 * Closes the loading dialog it is given once an ad shows, fails to show, or is closed; the native,
 * click and reward callbacks do nothing.
 */
package com.module.homelibrary

import android.view.View
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.dialog.LoadingDialog

class AdDismissListener(private val dialog: LoadingDialog) : AdListener {
    override fun onNative(placementId: String?, adView: View?, ad: Ad?) {

    }

    override fun onAdClicked(placementId: String?, ad: Ad?) {

    }

    override fun onAdClosed(placementId: String?, isRewarded: Boolean, ad: Ad?) {
        dialog.dismiss()

    }

    override fun onAdRewarded(placementId: String?, ad: Ad?) {

    }

    /**
     * When an ad shows and is later closed, dismiss is called a second time.
     */
    override fun onAdShow(placementId: String?, ad: Ad?) {
        dialog.dismiss()
    }

    override fun onAdShowFailure(placementId: String?, ad: Ad?) {
        dialog.dismiss()
    }
}
