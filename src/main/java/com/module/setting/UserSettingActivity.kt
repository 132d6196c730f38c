/*
 * Settings screen registered under a router path, with rows for feedback, the user agreement and
 * the privacy policy, plus a logout button and a back button. initView, called from onCreate after
 * the layout is set, wires every control to this activity's onClick, which matches the clicked
 * view against each id in turn. Feedback opens FeedActivity directly, the two agreement rows open
 * a routed web view with a URL and an empty title, and logout clears the login state and closes
 * the screen.
 */
package com.module.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.utils.setVisible
import com.module.library.arounter.ARouterHelper

@Route(path = "/settingLibrary/SettingActivity"  )
class UserSettingActivity : BasicActivity(),   View.OnClickListener {

    fun initView( ){
        val feedBackLayout = findViewById<ConstraintLayout>(R.id.feedback )
        feedBackLayout.setOnClickListener(this)
        val serviceLayout = findViewById<ConstraintLayout>(R.id.service )
        serviceLayout.setOnClickListener(this)
        val privacyLayout = findViewById<ConstraintLayout>(R.id.privacy )
        privacyLayout.setOnClickListener(this)
        val logout = findViewById<TextView>(R.id.logout )
        logout.setOnClickListener(this)
        val backImg = findViewById<ImageView>(R.id.setting_back )
        backImg.setOnClickListener(this)
        val layout = findViewById<FrameLayout>(R.id.setting_title_layout)
        // Pads the title bar by the status bar height, or by 0 when that is unknown.
        layout.setPadding(0 , this.getStatusInfo()?.statusBarHeight?:0  ,0,0)
        val logoutBt = findViewById<TextView>(R.id.logout )
        // Logout shows only when the account is both signed in and logged in.
        logoutBt.setVisible( AccountManager.isSignedIn() && AccountManager.isLoggedIn())
    }

    override fun  onClick(v: View?){
        v?.let {
            if(v == findViewById<ConstraintLayout>(R.id.feedback )){
                val intent = Intent()
                intent.setClass(this , FeedActivity::class.java)
                startActivity(intent)
            }  else if(v == findViewById<ConstraintLayout>(R.id.service )){
                val bundle = Bundle()
                bundle.putString("url", "https://apk.example/download/userAgreement%28app%29.htm"  )
                // Both agreement rows pass the same keys, url and title, and differ only in the
                // URL.
                bundle.putString("title","")
                ARouterHelper.navigateWithBundle( "/money_sdk/webview/WebViewActivity"  ,bundle)
            }
            else if(v == findViewById<ConstraintLayout>(R.id.privacy )){
                val bundle = Bundle()
                bundle.putString("url", "https://apk.example/download/privacyAgreement%28app%29.htm"  )
                bundle.putString("title","")
                ARouterHelper.navigateWithBundle( "/money_sdk/webview/WebViewActivity"  ,bundle)
            }
            else if(v == findViewById<TextView>(R.id.logout )){
                // Stores login state 0 before hiding the button and closing the screen.
                AccountManager.setLoginState(0)
                val logoutBt = findViewById<TextView>(R.id.logout )
                logoutBt.setVisible(false)
                finish()
            }
            else if(v == findViewById<ImageView>(R.id.setting_back )){
                finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_setting)
        initView()
    }
}
