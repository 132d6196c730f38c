/*
 * Callbacks for an ad view being added or removed, keyed by ad type.
 */
package app.clean.ui

import android.view.View

interface AdEventListener {
    fun onAdLoaded(adType: String?, adView: View)
    fun onAdRemoved(adType: String?, removedAll: Boolean?)
}
