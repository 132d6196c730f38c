/*
 * Hosts one content page under a back button, choosing the page once from the launching Intent.
 */
package com.module.gamelibrary

import android.os.Bundle
import android.view.View
import com.lanvelia.global.basic.BasicActivity
import com.module.baiduNewslibrary.BaiduNewsFragment
import com.module.newslibrary.NewsFragment
import com.wealth.battery.R

/**
 * 资讯、短视频页的容器：extra "video" 为 true 时是短视频，否则是资讯频道。
 */
class NewsHostActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dy)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        // On recreation the fragment manager restores the page already added, so adding only when
        // there is no saved state avoids stacking a second one.
        if (savedInstanceState == null) {
            // A missing "video" extra defaults to false, so the news page is shown.
            val page = if (intent.getBooleanExtra("video", false)) NewsFragment() else BaiduNewsFragment()
            supportFragmentManager.beginTransaction().add(R.id.containerFragment, page).commit()
        }
    }
}
