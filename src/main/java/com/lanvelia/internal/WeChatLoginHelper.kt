package com.lanvelia.internal

import com.lanvelia.data.WeChatLoginResult
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.http.ApiService
import com.module.library.utils.EventBusUtil
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object WeChatLoginHelper {
    /**
     * On success the login state and profile are stored before the result is posted. A refused
     * login is posted without storing anything. On error nothing is stored or posted.
     */
    fun login(code: String) {
        val apiService = UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
        apiService?.login(code)?.compose(RequestConfig.getScheduler())?.map(WeChatLoginResultChecker)?.subscribe(WeChatLoginSuccessConsumer, WeChatLoginErrorConsumer)
    }

    // Passes the result through unchanged
    private object WeChatLoginResultChecker : Function<WeChatLoginResult, WeChatLoginResult> {
        @Throws(Exception::class)
        override fun apply(data: WeChatLoginResult): WeChatLoginResult {
            check(data)
            return data
        }


        private fun check(data: WeChatLoginResult) {
            data.isResultOk()
        }
    }

    private object WeChatLoginSuccessConsumer : Consumer<WeChatLoginResult> {
        @Throws(Exception::class)
        override fun accept(result: WeChatLoginResult?) {
            LogUtil.d("BalancePresenter", "result:${result}")
            LogUtil.d("WeiXin", "login: 微信登录成功")
            // State and type are both set to 1 before the post, so event-bus subscribers already
            // see the updated AccountManager. A refused login stores nothing; it is still posted,
            // and the subscribers read its result.
            if (result!!.isResultOk()) {
                AccountManager.setLoginState(1)
                AccountManager.setLoginType(1)
                // Nickname and avatar are stored as null when the result has no data.
                AccountManager.setNickname(result.data?.nickname)
                AccountManager.setAvatar(result.data?.avatar)
            }
            EventBusUtil.getInstance().post(result)
        }

    }

    /**
     * The stored login state is left as it was before this attempt.
     */
    private object WeChatLoginErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            LogUtil.d("WeiXin", "login: 微信登录失败")
            LogUtil.d("BalancePresenter", e)
        }
    }
}
