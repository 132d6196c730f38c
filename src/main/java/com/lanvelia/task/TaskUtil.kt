/*
 * Holds an in-memory double-reward flag that checkDouble refreshes by posting a fixed activity
 * report and reading the server answer. isDoubleAvailable only returns the last stored value, so
 * it is false until a check succeeds. Also exposes a fixed video interval and a persisted sign-in
 * day count.
 */
package com.lanvelia.task

import android.app.Activity
import com.lanvelia.data.BasicResult
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService
import com.lanvelia.out.OnMoneyCheckDoubleListener
import io.reactivex.functions.Consumer
import org.json.JSONObject
import java.util.HashMap

object TaskUtil {
    private var doubleFlag: Boolean = false
    fun isDoubleAvailable(): Boolean {
        return doubleFlag
    }

    // 看视频双倍激活的间隔，2 分钟
    fun getVideoInterval(activity: Activity?): Int {
        return 120_000
    }

    @JvmStatic
    fun signinDays(): Int {
        // Returns 0 when no count has been stored yet.
        return SpManager.getInstance().getInt("signed_days", 0)
    }

    // 判断视频双倍激活
    fun checkDouble(listener: OnMoneyCheckDoubleListener?) {
        val values = JSONObject()
        values.put("type", 1)
        values.put("activityCode", 12007)
        var parameter: MutableMap<String, String> = HashMap()
        parameter["activityId"] = "36"
        // The JSON object is sent serialised as a string, giving {"type":1,"activityCode":12007}.
        parameter["uaStatus"] = values.toString()
        // 请求接口
        UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
            ?.reportActivity(parameter)?.compose(RequestConfig.getScheduler<BasicResult>())
            ?.subscribe(ResultConsumer(listener), ErrorConsumer(listener))
    }

    /**
     * A 30202 code leaves the flag as it was; any other code sets it to isResultOk. The listener
     * is told in both cases.
     */
    class ResultConsumer(private val listener: OnMoneyCheckDoubleListener?) :
        Consumer<BasicResult> {
        @Throws(Exception::class)
        override fun accept(result: BasicResult) {
            if (result.code == 30202) {
                LogUtil.error("TaskUtil", "It is not yet time for the next event，不改变double的值")
            } else {
                doubleFlag = result.isResultOk
            }
            listener?.onDone()
        }
    }

    /**
     * Errors leave the flag unchanged but still call onDone, so the caller is not left waiting.
     */
    class ErrorConsumer(private val listener: OnMoneyCheckDoubleListener?) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            LogUtil.error("TaskUtil", throwable)
            listener?.onDone()
        }
    }

}
