/*
 * Reports the splash ecpm at most once, then opens MainActivity and finishes so back does not
 * return here; an intent extra takes precedence over the value in MediationHelper.
 */
package com.elrivel

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanvelia.global.FlowTracker
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter

/**
 * 开屏之后的中转页：上报开屏广告的 ecpm（AB 方案已加载时取自 MediationHelper，否则取自 intent），然后进入首页
 */
class ABMediationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SplashActivity puts a Float? extra, which Intent keeps as a Serializable.
        val ecpm = intent.getSerializableExtra("req_key_ecpm") as? Float ?: MediationHelper.ecpm
        // Cleared on every pass so a held value is never reported by a later one.
        MediationHelper.ecpm = null
        if (ecpm != null) {
            GVPresenter(object : GVViewAdapter() {}).onReportEcpm(ecpm)
        }
        startActivity(Intent(this, MainActivity::class.java))
        FlowTracker.track(FlowTracker.Flow.AB_MAIN)
        finish()
    }
}
