/*
 * Raises the shared splash-showing flag for the activity's lifetime and asks AdManager to show the
 * sub-scene named in its intent; start is the way in, so the extra is present.
 */
package com.dalnora.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.base.custom.Ad
import com.dalnora.AdManager
import com.dalnora.AdShowListener

/** Shows the cached splash of a sub-scene over the app, then finishes. */
class DefaultSplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashStateHolder.state.isSplashShowing = true
        // A missing extra becomes an empty sub-scene id rather than null.
        AdManager.getInstance().showAd(this, intent.getStringExtra(KEY_SUB_SCENE) ?: "", object : AdShowListener() {
            override fun onAdShowFailure(placementId: String?, ad: Ad?) = finish()
            override fun onAdClosed(placementId: String?, rewarded: Boolean, ad: Ad?) = finish()
        }, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared in onDestroy, so the flag stays true until the activity is fully gone, not just
        // closed.
        SplashStateHolder.state.isSplashShowing = false
    }

    companion object {
        private const val KEY_SUB_SCENE = "sub_scene_id"

        fun start(activity: Activity?, subSceneId: String, target: Class<*>?) {
            // A null activity starts nothing; a null target falls back to this class, and any host
            // target gets the same extra.
            activity ?: return
            activity.startActivity(
                Intent(activity, target ?: DefaultSplashActivity::class.java).putExtra(KEY_SUB_SCENE, subSceneId)
            )
        }
    }
}
