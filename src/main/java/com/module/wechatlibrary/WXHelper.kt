package com.module.wechatlibrary

import com.lanvelia.global.GlobalApplication
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's one WeChat API handle, registered with the app id.
 */
class WXHelper private constructor() {

    val api: IWXAPI = WXAPIFactory.createWXAPI(GlobalApplication.getApplication(), APP_ID, true).apply {
        registerApp(APP_ID)
    }

    companion object {
        const val APP_ID = "YOUR_WX_APP_ID"

        private val holder by lazy { WXHelper() }

        @JvmStatic
        fun getInstance() = holder
    }
}
