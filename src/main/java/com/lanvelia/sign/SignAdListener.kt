/*
 * Bridges ad callbacks to a sign-in AdListener and closes the loading dialog shown while the ad
 * loads. A closed ad reports success only if it was rewarded, and a failed show reports failure.
 */
package com.lanvelia.sign

import android.view.View
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.dialog.LoadingDialog

class SignAdListener(val dialog: LoadingDialog, val listener: SignRedDialog.AdListener) : AdListener {

    override fun onAdClosed(str: String?, isReward: Boolean, ad: Ad?) {
        // Dismissed here as well as in onAdShow, so the dialog closes even when no show callback
        // came first.
        this.dialog.dismiss()
        if (isReward) {
            listener.onSuccess()
        } else {
            listener.onFailed()
        }
    }

    override fun onAdClicked(adId: String?, ad: Ad?) {
    }

    override fun onNative(adId: String?, view: View?, ad: Ad?) {
    }

    override fun onAdShow(adId: String?, ad: Ad?) {
        this.dialog.dismiss()
    }

    override fun onAdShowFailure(adId: String?, ad: Ad?) {
        this.dialog.dismiss()
        listener.onFailed()
    }

    override fun onAdRewarded(adId: String?, ad: Ad?) {
    }
}
