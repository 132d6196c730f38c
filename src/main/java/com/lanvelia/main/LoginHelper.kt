package com.lanvelia.main

import com.module.library.arounter.ARouterHelper

object LoginHelper {

    /** Opens the WeChat login; the answer is posted as a WeChatLoginResult event. */
    @JvmStatic
    fun login() = ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
}
