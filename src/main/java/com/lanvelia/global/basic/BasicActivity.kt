/*
 * Base activity that listens for the close-system-dialogs broadcast while it is resumed. When
 * AdManager2 reports the app in the foreground, it calls onMoveToBack on every BasicFragment in
 * its fragment tree and then on itself. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts are only seen between those calls. Subclasses override onMoveToBack to
 * react.
 */
package com.lanvelia.global.basic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import com.lanvelia.ad.AdManager2
import com.module.library.base.BaseActivity

open class BasicActivity : BaseActivity(){

    // region Value
    //************************************************************//

    val logTag:String = javaClass.simpleName


    // 收到关闭系统对话框广播且应用在前台时，通知所有 BasicFragment 并回调 onMoveToBack
    private val mHomeReceiver:BroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if(AdManager2.getAdManager() != null && AdManager2.getAdManager().isForeground()){
                supportFragmentManager.fragments.forEach {
                    if(it is BasicFragment){
                        it.onMoveToBack()
                    }

                    // Recursion runs for every fragment, BasicFragment or not, so nested
                    // BasicFragments are reached at any depth.
                    dispatchToChildFragment(it)
                }
                onMoveToBack()
            }
        }
    }


    //************************************************************//
    // endregion Value




    // region Life
    //************************************************************//


    override fun onPause() {
        super.onPause()

        unregisterReceiver(mHomeReceiver)
    }

    override fun onResume() {
        super.onResume()

        registerReceiver(mHomeReceiver,IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }






    //************************************************************//
    // endregion Life






    // region Method
    //************************************************************//

    private fun dispatchToChildFragment(fragment:Fragment){
        // Depth-first: each child is notified before its own children.
        fragment.childFragmentManager.fragments.forEach {
            if(it is BasicFragment){
                it.onMoveToBack()
            }

            dispatchToChildFragment(it)
        }
    }

    /**
     * Empty hook, called after all fragments have been notified.
     */
    open fun onMoveToBack(){

    }

    //************************************************************//
    // endregion Method

}
