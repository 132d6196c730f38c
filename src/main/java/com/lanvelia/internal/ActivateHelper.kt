/*
 * Sends an activation report to the server at most once per event type, and only after the user
 * has agreed to the privacy terms. activate gathers the app key, channel, device identifiers and
 * app version, and passes them to ApiService.activate. A per-event consumer sets the persisted
 * flag key_activated_type_<eventType> only on an OK response, so a failed or erroring call leaves
 * it unset and the next call sends again.
 */
package com.lanvelia.internal

import android.app.Application
import com.lanvelia.data.BasicResult
import com.lanvelia.data.PrivacyData
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.MachineUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService
import com.lanvelia.utils.ChannelUtil
import com.lanvelia.utils.DeviceUtil
import com.lanvelia.utils.MacUtil
import com.module.library.base.BaseModuleLibApplication
import io.reactivex.functions.Consumer

object ActivateHelper {
    const val TAG = "ActivateHelper"

    /**
     * Returns without any request when consent is missing or the flag is set; eventType 3, for
     * example, checks key_activated_type_3.
     */
    fun activate(eventType: Int) {
        if (!PrivacyData.isAgree()) {
            return
        }
        LogUtil.i(TAG, "头条激活上传 | eventType=$eventType")
        if (SpManager.getInstance().getBoolean("key_activated_type_$eventType", false)) {
            LogUtil.i(TAG, "头条激活上传 | eventType=$eventType | 上传失败 | 重复上传")
            return
        }
        val application: Application = BaseModuleLibApplication.getInstance()
        // A null channel option is sent as an empty string; the MAC decision below uses the
        // separate name from ChannelUtil instead.
        val channel: String = InternalManager.getInstance().options.channel ?: ""
        // For any other channel the empty string is sent as the MAC.
        var mac = ""
        val appKey: String = InternalManager.getInstance().options.appKey
        val androidId = MachineUtil.getAndroidId(application)
        val oaid = DeviceUtil.getOaid()
        val channelName = ChannelUtil.getChannelName(application)
        // The MAC address is only reported for these channels
        if (channelName.contains("baidu") || channelName.contains("toutiao") || channelName.contains("kuaishou")) {
            mac = MacUtil.getMacAddress()
        }
        val productVersionName = application.packageManager.getPackageInfo(application.packageName, 0).versionName
        val productVersionCode = application.packageManager.getPackageInfo(application.packageName, 0).versionCode.toString()
        // Arguments are positional and must follow the order of ApiService.activate's parameters.
        // If getInstance() returns null, nothing is sent and the flag stays unset.
        val observable = UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)?.activate(appKey, channel, androidId, "17", "1.1.7.1", "$eventType", productVersionCode, productVersionName, "", oaid, "", mac)
        observable?.compose(RequestConfig.getScheduler())?.subscribe(ActivateResultConsumer(eventType), ActivateErrorConsumer(eventType))
    }

    /**
     * Holds its own eventType so that a success marks only that type's key.
     */
    internal class ActivateResultConsumer(private val eventType: Int) : Consumer<BasicResult> {
        override fun accept(result: BasicResult?) {
            LogUtil.d(TAG, "result:$result")
            if (result != null && result.isResultOk()) {
                LogUtil.i(TAG, "头条激活上传 | eventType=$eventType | 上传成功")
                LogUtil.d(TAG, "activate is ok")
                SpManager.getInstance().putBoolean("key_activated_type_$eventType", true)
            } else {
                LogUtil.e(TAG, "activate Error")
                LogUtil.i(TAG, "头条激活上传 | eventType=$eventType | 上传失败 | ${result!!.code}:${result.msg}")
            }
        }
    }

    /**
     * Only logs, so the flag stays unset and the event can be reported again.
     */
    internal class ActivateErrorConsumer(private val eventType: Int) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            LogUtil.d(TAG, e)
            LogUtil.i(TAG, "头条激活上传 | eventType=$eventType | 上传报错 | ${e.message}")
        }
    }
}
