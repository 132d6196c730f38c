/*
 * Hosts the account check pages in one container, sizes a spacer to the status bar height and
 * wires the back button.
 */
package com.module.accountcheck

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ScreenUtil

/**
 * Host of the account-leak check: search page, then the running and result pages.
 */
@Route(path = "/accountcheck/AccountCheckActivity")
class AccountCheckActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_check)
        findViewById<View>(R.id.topStatusHeightView).layoutParams.height = ScreenUtil.getStatusBarHeight()
        findViewById<View>(R.id.back).setOnClickListener { onBackClick() }
        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // page, and adding again would stack a second search page.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.account_check_content, AccountSearchFragment())
                .commit()
        }
    }
}
