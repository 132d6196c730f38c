package com.module.invitecodelibrary

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.basic.BasicActivity
import com.module.gamevaluelibrary.invite.InviteCodePresenter

/**
 * Host of the invite page; the presenter is handed to the fragment before its view is created.
 */
@Route(path = "/inviteCodeModule/inviteCodeModule/InviteCodeActivity")
class InviteCodeActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        val fragment = supportFragmentManager.findFragmentById(R.id.invite_code_content) as InviteCodeFragment?
            ?: InviteCodeFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.invite_code_content, it).commit()
            }
        InviteCodePresenter(fragment)
    }
}
