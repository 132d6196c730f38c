/*
 * Logs the device in to the backend and stores the account data the server returns. login may skip
 * the request when a token already exists. Otherwise it picks a device identifier (Android ID, or
 * IMEI or device ID when READ_PHONE_STATE is granted) and posts it as JSON with the OAID, app key,
 * channel and app id. A response carrying a non-empty token is saved through AccountManager, then
 * the listener is notified and LOGIN_FINISH is broadcast locally. Server or stream errors reset
 * the stored success time to 0 and call onLoginFailed. The early identifier checks call
 * onLoginFailed without touching that time.
 */
package com.lanvelia.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnora.AdManager
import com.lanvelia.global.config.ActionConfig
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.PermissionHelper
import com.lanvelia.global.util.MachineUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.http.ApiService
import com.lanvelia.internal.InternalManager
import com.lanvelia.out.LoginEventReporter
import com.lanvelia.utils.DeviceUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject

class LoginHelper {

    /**
     * Read from InternalManager's options and sent as the appkey field of the login body.
     */
    fun getAppKey(): String? {
       return InternalManager.getInstance().getOptions().getAppKey()
    }

    interface OnMoneyLoginListener {
        /**
         * 登录成功
         *
         */
        fun onLoginSucceeded()

        fun onLoginFailed()
    }

    /**
     * @param listener       登录回调
     * @param ignoreTokenExist true 每次都登录  false token如果存在就不登陆
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun login(context: Context?, listener: OnMoneyLoginListener? = null, ignoreTokenExist: Boolean = true) {
        // When ignoreTokenExist is false and a token is stored, success is reported with no
        // request and no LOGIN_FINISH broadcast. With the default true this check is skipped.
        if (!ignoreTokenExist && !TextUtils.isEmpty(AccountManager.getToken())) {
            listener?.onLoginSucceeded()
            return
        }
        // aid 和 oaid 都为空时，改用 IMEI 或 deviceId 作为 sid
        var sid: String? = MachineUtil.getAndroidId(GlobalApplication.getApplication())
        val oaid = DeviceUtil.getOaid()
        // The fallback runs only when both are empty. If sid is empty but oaid is present, the
        // request still goes out.
        if (TextUtils.isEmpty(sid) && TextUtils.isEmpty(oaid)) {
            LogUtil.error("Login", "登陆 | 第1次参数校验 | aid为空，oaid为空")
            // Returns early and reports failure to the listener.
            if (!PermissionHelper.hasPermission(InternalManager.getInstance().getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                LogUtil.error("Login", "登陆 | 不登陆 | 没有READ_PHONE_STATE权限")
                listener?.onLoginFailed()
                return
            }
            val tm: TelephonyManager? = InternalManager.getInstance().getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            try {
                // From Android O the IMEI getter is used, and earlier releases use deviceId. A
                // thrown exception sets sid to an empty string, so the second check below fails.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) sid = tm?.imei
                else sid = tm?.deviceId
            } catch (exception: java.lang.Exception) {
                LogUtil.error("Login", "登陆 | 获取IMEI 或者 deviceId异常：" + exception.message)
                sid = ""
            }
            // Also reports failure to the listener and returns.
            if (TextUtils.isEmpty(sid)) {
                LogUtil.error("Login", "登陆 | 第2次参数校验 | aid为空")
                listener?.onLoginFailed()
                return
            }
        }
        LogUtil.info("Login", "登陆 | 参数校验正常 | 登陆中...")
        val body = JSONObject()
        // With org.json, put with a null value removes the key, so a null sid or oaid is absent
        // from the body.
        body.put("sid", sid)
        body.put("oaid", oaid)
        body.put("appkey", getAppKey())
        // A missing channel is sent as an empty string rather than left out.
        body.put("channel", InternalManager.getInstance().getOptions()?.getChannel() ?: "")
        body.put("appId", AccountManager.getAppId())
        val requestBody = RequestBody.create("application/json".toMediaType(), body.toString())
        UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
            ?.login(requestBody)
            ?.compose(RequestConfig.getScheduler())
            ?.subscribe({ loginV2Data ->
                if (loginV2Data != null && loginV2Data.isResultOk()) {
                    // A login counts as successful only when isResultOk holds and the token is
                    // non-empty. Otherwise control falls through to the failure lines after this
                    // block.
                    if (!TextUtils.isEmpty(loginV2Data.data?.token)) {
                        LogUtil.info("Login", "登陆 | 登陆成功")
                        // Stores the success time in epoch milliseconds; failures write 0 under
                        // the same key.
                        SpManager.getInstance().putLong(KEY_LOGIN_SUCCEED_TIME, System.currentTimeMillis())
                        LoginEventReporter.reportLogin(loginV2Data.data)

                        //储存信息
                        AccountManager.setToken(loginV2Data.data?.token)
                        AccountManager.setCreateTime(loginV2Data.data?.createTime!!)
                        AccountManager.setActiveDay(loginV2Data.data?.activeDay!!)
                        AccountManager.setUk(loginV2Data.data?.uk)
                        AccountManager.setAppId(loginV2Data.data?.appId)
                        AccountManager.setThirdPartType(loginV2Data.data?.thirdPartType!!)
                        AccountManager.setNickname(loginV2Data.data?.userInfo?.nickname)
                        AccountManager.setAvatar(loginV2Data.data?.userInfo?.avatar)
                        //保存uk
                        AdManager.getInstance().setUk(loginV2Data.data?.uk)

                        if (loginV2Data.data?.abFlag == true) {
                        }

                        // The listener runs before the broadcast, and the broadcast is skipped
                        // when no context was passed.
                        listener?.onLoginSucceeded()

                        context?.let {
                            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(ActionConfig.LOGIN_FINISH))
                        }
                        // Leaves the lambda so the failure logging and reset below are not
                        // reached.
                        return@subscribe
                    }
                }
                // Reached for a null response, a result that is not OK, or an empty token.
                LogUtil.error("Login", "登陆 | 登陆失败 | " + loginV2Data.msg)
                SpManager.getInstance().putLong(KEY_LOGIN_SUCCEED_TIME, 0)
                listener?.onLoginFailed()
            }, { throwable ->
                LogUtil.error("Login", "登陆 | 登陆失败 | " + throwable.message)
                // Errors raised by the request stream come here and reset the success time the
                // same way as a rejected response.
                SpManager.getInstance().putLong(KEY_LOGIN_SUCCEED_TIME, 0)
                listener?.onLoginFailed()
            })

    }

    companion object {
        private const val KEY_LOGIN_SUCCEED_TIME = "key_login_succeed_time"
    }

}
