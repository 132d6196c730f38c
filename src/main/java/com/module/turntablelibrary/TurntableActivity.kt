/*
 * Hosts TurntableFragment in the content container, under a back button that closes the screen.
 */
package com.module.turntablelibrary

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity

/**
 * 大转盘页：返回键加 TurntableFragment
 */
@Route(path = "/turntable/turntable/TurntableActivity")
class TurntableActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turntable)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.content, TurntableFragment()).commit()
        }
    }
}
