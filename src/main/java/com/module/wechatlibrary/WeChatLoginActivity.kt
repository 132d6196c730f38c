/*
 * Serves two entry paths in one activity. handleIntent returns false for an intent that does not
 * come from WeChat; the activity then sends an auth request or toasts, and closes. Otherwise
 * WeChat's request or response arrives in onReq or onResp, and both close the activity. Only a
 * successful auth response passes its code to WeChatLoginHelper.
 */
package com.module.wechatlibrary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.internal.WeChatLoginHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat login. Opened by route it asks WeChat for an auth code; opened by WeChat (the manifest's
 * wxapi.WXEntryActivity alias) it hands the code to WeChatLoginHelper, which posts the result.
 */
@Route(path = "/wechatModule/wechatModule/WeChatLoginActivity")
class WeChatLoginActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = WXHelper.getInstance().api
        if (!api.handleIntent(intent, this)) {
            if (api.isWXAppInstalled) {
                api.sendReq(SendAuth.Req().apply {
                    scope = "snsapi_userinfo"
                    state = "login"
                })
            } else {
                ToastUtil.show(this, "您的设备未安装微信客户端")
            }
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one rather than the
        // launching one.
        setIntent(intent)
        WXHelper.getInstance().api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // Cancelled, denied or other responses just close without logging in.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatLoginHelper.login(resp.code)
        }
        finish()
    }
}
