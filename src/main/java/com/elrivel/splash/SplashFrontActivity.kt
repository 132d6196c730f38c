/*
 * Shows a splash ad when the app returns to the foreground, then closes so the page underneath is
 * shown again. The listener passed to showAd ignores every callback, so this activity's own code
 * closes it only through goNext, which just finishes it. showDialog calls its callback at once
 * without showing anything.
 */
package com.elrivel.splash

import android.view.View
import android.os.Bundle
import com.base.custom.Ad
import com.dalnora.AdListener
import com.lanvelia.splash.MediaSplashActivity
import me.jessyan.autosize.internal.CancelAdapt

/**
 * 热启动开屏：回到前台时由 SDK 打开，展示开屏广告后关闭，回到原来的页面
 */
class SplashFrontActivity : MediaSplashActivity(), CancelAdapt {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showAd(object : AdListener {
            override fun onNative(placementId: String?, view: View?, ad: Ad?) {}
            override fun onAdShow(placementId: String?, ad: Ad?) {}
            override fun onAdShowFailure(placementId: String?, ad: Ad?) {}
            override fun onAdClicked(placementId: String?, ad: Ad?) {}
            override fun onAdRewarded(placementId: String?, ad: Ad?) {}
            override fun onAdClosed(placementId: String?, rewarded: Boolean, ad: Ad?) {}
        })
    }

    override fun goNext() {
        finish()
    }

    // No privacy step here: it was done on the cold start.
    override fun showDialog(finishCallback: () -> Unit) {
        // Calling back straight away lets whatever waits on the dialog go on at once.
        finishCallback()
    }
}
