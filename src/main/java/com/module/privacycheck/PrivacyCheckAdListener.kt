/*
 * Receives callbacks for the interstitial ad requested by PrivacyCheckActivity. Every callback
 * body is empty, so showing, closing, failing or clicking the ad triggers nothing here.
 */
package com.module.privacycheck

import android.view.View
import com.base.custom.Ad
import com.dalnora.AdListener

class PrivacyCheckAdListener : AdListener {
    override fun onAdClicked(adId: String?, ad: Ad?) {

    }

    override fun onAdRewarded(adId: String?, ad: Ad?) {

    }

    override fun onAdClosed(adId: String?, flag: Boolean, ad: Ad?) {

    }

    override fun onAdShowFailure(adId: String?, ad: Ad?) {

    }

    override fun onAdShow(adId: String?, ad: Ad?) {
    }

    override fun onNative(adId: String?, view: View?, ad: Ad?) {

    }
}
