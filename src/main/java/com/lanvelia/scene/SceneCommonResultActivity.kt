/*
 * Shows a result screen for a scene. onCreate inflates the layout, then initView fills in the
 * title and the optional tip and body texts from intent extras. The two text views are handled
 * through a SceneResultDelegate bound to the layout root. While the intent is present, an
 * interstitial ad is requested for the scene id extra. A native ad id from AdIdManager is always
 * handed to the delegate. The back key and the back button both go through exitActivity, which
 * also opens the main activity route when isSide is true.
 */
package com.lanvelia.scene

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.R
import com.lanvelia.ad.AdManager
import com.lanvelia.global.basic.BasicActivity
import com.module.library.arounter.ARouterHelper

class SceneCommonResultActivity : BasicActivity() {

    /**
     * Extra names that initView reads; callers put the title, body text, tip text and scene id
     * under these keys.
     */
    companion object {
        var titleKey = "key_scene_title"
        var textKey = "key_scene_text"
        var textTipKey = "key_scene_text_tip"
        var sceneIdKey = "key_scene_id";
    }

    /**
     * Stays empty when no scene id extra is given, and showInterstitialAd then returns without
     * showing an ad.
     */
    private var mSceneId = ""
    private var mSceneResultDelegate: SceneResultDelegate? = null;
    private var isSide=false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_result)
        initView()
    }

    /**
     * Handles back on key release and returns true, so super.onKeyUp never runs for the back key.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity()
            return true;
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Both branches finish the activity; the isSide branch first navigates to the main activity
     * route through ARouterHelper.
     */
    private fun exitActivity(){
        if(isSide){
            ARouterHelper.navigate("/main/main/MainActivity")
            finish()
        }else{
            finish()
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            exitActivity()
        }
        val sceneRoot = findViewById<LinearLayout>(R.id.scene_root)
        // Built before the intent is read, because every text and ad call below goes through the
        // delegate.
        mSceneResultDelegate = SceneResultDelegate(sceneRoot);
        intent?.let {
            mSceneId = it.getStringExtra(sceneIdKey) ?: ""
            findViewById<TextView>(R.id.scene_title).text = it.getStringExtra(titleKey)
            val text = it.getStringExtra(textTipKey)
            val text2 = it.getStringExtra(textKey)

            // A null or empty extra hides the view instead of showing it blank; the same rule
            // applies to text2 below.
            if (text != null && text.isNotEmpty()) {
                mSceneResultDelegate?.setTvTipText(text)
                mSceneResultDelegate?.setTvTipVisible(true)
            } else {
                mSceneResultDelegate?.setTvTipVisible(false)
            }

            if (text2 != null && text2.isNotEmpty()) {
                mSceneResultDelegate?.setTvText(text2)
                mSceneResultDelegate?.setTvVisible(true)
            } else {
                mSceneResultDelegate?.setTvVisible(false)
            }
            // Runs inside the intent block after mSceneId is assigned, since the interstitial is
            // keyed by that id.
            showInterstitialAd();
        }
        // The native ad id comes from a fixed position and key, so it does not depend on the scene
        // id.
        var nativeAd = AdIdManager.getAdId(ShellPosition.CLEAN_FILE, AdKey.TANKUANGHOU);
        mSceneResultDelegate?.showNativeAd(nativeAd, this)
    }

    /**
     * An empty scene id skips the ad; otherwise the listener ignores every callback.
     */
    private fun showInterstitialAd() {
        if (TextUtils.isEmpty(mSceneId)) {
            return;
        }
        AdManager.showAd(this, mSceneId, object : AdListener {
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

            override fun onNative(position: String?, view: View?, ad: Ad?) {
            }
        })
    }
}
