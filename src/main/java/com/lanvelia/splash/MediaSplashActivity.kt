package com.lanvelia.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.base.custom.Ad
import com.dalnora.AdListener
import com.dalnora.manager.config.AdSceneManager
import com.lanvelia.R
import com.lanvelia.ad.AdManager
import com.lanvelia.global.basic.BasicActivity

/**
 * Splash: first the dialogs of showDialog (privacy, permissions), then the launch splash ad,
 * waited for at most getMaxWaitTime ms; when it closes, fails or the wait is over, goNext runs
 * and the splash finishes.
 */
open class MediaSplashActivity : BasicActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var adListener: AdListener? = null
    private var adShown = false
    private var done = false

    /** Longest wait for the ad to show, in ms. */
    open fun getMaxWaitTime(): Int? = 5000

    /** Opens the page after the splash. */
    open fun goNext() {}

    /** Shows what must come before the ad and calls [finishCallback] when it is over. */
    open fun showDialog(finishCallback: () -> Unit) = finishCallback()

    /** Listener of the splash ad's events. */
    fun showAd(listener: AdListener) {
        adListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_splash)
        // Posted so that a subclass's onCreate has set its listener first.
        handler.post { showDialog { loadAd() } }
    }

    private fun loadAd() {
        handler.postDelayed({ if (!adShown) next() }, (getMaxWaitTime() ?: 5000).toLong())
        AdManager.showAd(this, AdSceneManager.getSplashSubScene(true), object : AdListener {
            override fun onNative(placementId: String?, view: View?, ad: Ad?) {
                adListener?.onNative(placementId, view, ad)
            }

            override fun onAdShow(placementId: String?, ad: Ad?) {
                adShown = true
                adListener?.onAdShow(placementId, ad)
            }

            override fun onAdShowFailure(placementId: String?, ad: Ad?) {
                adListener?.onAdShowFailure(placementId, ad)
                next()
            }

            override fun onAdClicked(placementId: String?, ad: Ad?) {
                adListener?.onAdClicked(placementId, ad)
            }

            override fun onAdRewarded(placementId: String?, ad: Ad?) {
                adListener?.onAdRewarded(placementId, ad)
            }

            override fun onAdClosed(placementId: String?, rewarded: Boolean, ad: Ad?) {
                adListener?.onAdClosed(placementId, rewarded, ad)
                next()
            }
        })
    }

    private fun next() {
        if (done || isFinishing) return
        done = true
        handler.removeCallbacksAndMessages(null)
        goNext()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
