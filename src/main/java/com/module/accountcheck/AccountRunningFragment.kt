/*
 * Shows the running page. Three seconds after its view is created, it removes itself and adds the
 * result page to the same container. Destroying the view cancels the pending switch.
 */
package com.module.accountcheck

import android.os.Bundle
import android.view.View
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.utils.MainHandler

/**
 * The check in progress: after a short scan it gives way to the result page.
 */
class AccountRunningFragment : BasicFragment() {

    private val showResult = Runnable {
        // Skips the swap if the fragment is no longer added when the callback runs.
        if (isAdded) {
            parentFragmentManager.beginTransaction()
                .remove(this)
                .add(R.id.account_check_content, AccountResultFragment())
                .commit()
        }
    }

    override fun getLayoutId(): Int? = R.layout.fragment_account_running

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainHandler.scheduleDelayed(3000L, showResult)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MainHandler.cancel(showResult)
    }
}
