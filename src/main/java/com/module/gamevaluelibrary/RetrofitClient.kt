/*
 * Provides one shared Retrofit client for the game-value service and adds account and device
 * headers to its requests. getInstance creates the client lazily with double-checked locking. The
 * init block sets 10-second timeouts, adds SignInterceptor and an optional network interceptor
 * from FlipperHelper, and builds Retrofit against sdkKey with Gson conversion and RxJava2 call
 * adapters. SignInterceptor blocks requests that have no token, except visitor login, adds the
 * headers, proceeds, then logs headers and bodies. create builds service implementations from that
 * single Retrofit.
 */
package com.module.gamevaluelibrary

import android.text.TextUtils
import com.calrenor.shell.config.HostConfig
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.config.FeatureSwitch
import com.lanvelia.global.config.GlobalConfig
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.MachineUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.global.util.http.HttpLogger
import com.lanvelia.global.util.http.SignUtil
import com.lanvelia.internal.InternalManager
import com.lanvelia.utils.DeviceUtil
import com.elrivel.flipperlibrary.FlipperHelper
import java.io.IOException
import java.nio.charset.Charset
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor() {
    private var retrofit: Retrofit? = null

    companion object {
        /**
         * Read once when the companion is initialized. initRetrofit uses it only while the
         * constructor runs, so assigning a new value later does not change an instance that is
         * already built.
         */
        var sdkKey = HostConfig.getBaseUrl()

        @Volatile
        private var instance: RetrofitClient? = null

        fun getInstance():RetrofitClient? {
            if (instance == null) {
                synchronized(RetrofitClient::class.java) {
                    if (instance == null) {
                        instance = RetrofitClient()
                    }
                }
            }
            return instance
        }

        /**
         * Fallback charset for bodies whose content type names none.
         */
        private val UTF8 = Charset.forName("UTF-8")
    }

    init {
        initRetrofit()
    }

    private fun initRetrofit(){
        val builder = OkHttpClient.Builder()
        val TIMEOUT:Long = 10
        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(SignInterceptor())

        // The network interceptor is added only when FlipperHelper supplies one. Otherwise
        // SignInterceptor is the only interceptor.
        val networkInterceptor: Interceptor? = FlipperHelper.interceptor
        if(networkInterceptor != null)
            builder.addNetworkInterceptor(networkInterceptor)
        val okHttpClient = builder.build()

        val retrofitBuilder = Retrofit.Builder()
        // Service paths are resolved against this base URL, and Retrofit rejects a base URL whose
        // path does not end in '/'.
        retrofitBuilder.baseUrl(sdkKey)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.client(okHttpClient)
        retrofit = retrofitBuilder.build()
    }

    /**
     * retrofit is assigned in the init block, so every constructed instance has it set before
     * create can be called.
     */
    fun <T> create(clazz: Class<T>): T {
        return retrofit!!.create(clazz)
    }

    internal class SignInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            LogUtil.debug("GameValue", "[数值服务] [请求↑↑]: 开始请求")
            val orginalRequest = chain.request()
            // Every path except visitor login needs a token. Throwing IOException makes OkHttp
            // fail the call instead of sending it, while the visitor login request still proceeds
            // with an empty token.
            if (orginalRequest.url.toUrl().path != null &&
                !orginalRequest.url.toUrl().path.contains("/api/v1/login/visitor") &&
                TextUtils.isEmpty(AccountManager.getToken())) {
                LogUtil.error("GameValue", "[数值服务]Retro 非登录，token是空，不请求")
                throw IOException("token is empty, request not sent")
            }
            // The original headers are copied, then the identity headers are appended. addHeader
            // appends rather than replaces, so a name already on the original request ends up with
            // two values.
            val builder = orginalRequest.newBuilder()
                .headers(orginalRequest.headers)
                .addHeader("Authorization", AccountManager.getToken())
                .addHeader("aid", MachineUtil.getAndroidId(GlobalApplication.getApplication()))
                .addHeader("oaid", DeviceUtil.getOaid())
                .addHeader("uk", AccountManager.getUk())
                .addHeader("acVersion", GlobalConfig.acVersion.toString())
                .addHeader("appVer", InternalManager.getInstance().options?.appVer?.toString() ?: "0")
                .addHeader("appKey", InternalManager.getInstance().options?.appKey ?: "")
                .addHeader("channel", InternalManager.getInstance().options!!.channel)
                .addHeader("sdkVer", "0")
                .addHeader("user-agent", System.getProperty("http.agent", ""))
                .addHeader("imei", "")

            // Any non-null body is attached again through post, so the rebuilt request's method is
            // POST whenever it has a body.
            val originalBody = orginalRequest.body
            if (originalBody != null) {
                builder.post(originalBody)
            }

            builder.url(orginalRequest.url)
            // Whole seconds since the epoch as text. For example, 12345678 ms becomes "12345".
            val ts = (System.currentTimeMillis() / 1000).toString()
            // the signature is computed but not attached to the request
            buildSignature(orginalRequest, ts)
            // newBuilder().build() gives back the same URL, so the final request differs from the
            // original only in its added headers and in the method set by post.
            val request = builder.url(orginalRequest.url.newBuilder()
                .build())
                .build()
            var response:Response? = null

            val logger = HttpLogger()
            // Exceptions from proceed are logged and rethrown, so the caller sees the original
            // error.
            try {
                logger.begin()
                response = chain.proceed(request)
            }catch (e:Exception){
                LogUtil.printException("GameValue", e)
                throw e
            }
            logger.logResponse(orginalRequest.url.toString(), response, "GameValue", "[数值服务] [响应↓↓]:")

            if(response == null){
                LogUtil.error("GameValue", "request error")
                return Response.Builder().build()
            }
            LogUtil.debug("GameValue", "[数值服务][请求↑↑]: url:" + response.request.url)
            //打印请求头
            val requestHeaders = request.headers
            val requestHeadersInfo = StringBuilder()
            for (name in requestHeaders.names()) {
                // The Authorization value is logged as *** so the token stays out of the debug
                // log. The header name is matched without regard to case.
                val value = if ("Authorization".equals(name, ignoreCase = true)) "***" else requestHeaders.get(name)
                requestHeadersInfo.append(name + ":" + value + ", ")
            }
            LogUtil.debug("GameValue", "[数值服务][请求↑↑]:[参数===>]:[Header]: $requestHeadersInfo")
            // 打印请求的body
            if ("POST" == (request.method)) {
                if (request.body is FormBody) {
                    val builder_form = StringBuilder()
                    for (i in 0 until (request.body as FormBody).size) {
                        builder_form.append((request.body as FormBody).encodedName(i) + "=" + (request.body as FormBody).encodedValue(
                            i
                        ) + "&")
                    }
                    if (builder_form.isNotEmpty()) {
                        builder_form.delete(
                            builder_form.length - 1,
                            builder_form.length
                        )
                    }
                    LogUtil.debug(
                        "GameValue",
                        "request body:$builder_form"
                    )
                } else {
                    // Other bodies are copied into a Buffer through writeTo and logged only when
                    // they carry a content type. The charset comes from that content type, or UTF8
                    // when it names none.
                    val requestBody = request.body
                    if (requestBody != null) {
                        val buffer = Buffer()
                        requestBody.writeTo(buffer)
                        var charset: Charset =
                            UTF8
                        val contentType = requestBody.contentType()
                        if (contentType != null) {
                            charset = contentType.charset(UTF8)!!
                            val bodyString = buffer.readString(charset)
                            LogUtil.debug(
                                "GameValue",
                                "[数值服务][请求↑↑]:[参数===>]:[ContentType]:" + contentType + "\tbody:" + bodyString
                            )
                        }
                    }
                }
            }

            //打印返回的body
            if (FeatureSwitch.isEnabled()) {
                // peekBody copies at most 1048576 bytes without consuming the response, so the
                // caller can still read the body after this logging. A 200 response is logged at
                // debug level and any other code at error level.
                val responseBody: ResponseBody? = response.peekBody(1048576)
                if (response.code == 200) {
                    LogUtil.debug(
                        "GameValue",
                        "[数值服务][响应↓↓]: [Body]:" + responseBody!!.string() + "\n "
                    )
                } else {
                    LogUtil.error(
                        "GameValue",
                        "[数值服务][响应↓↓]: [Body]:" + responseBody!!.string() + "\n "
                    )
                }
            }
            return response
        }

        /**
         * Returns a signature string over the request parameters plus ts. GET queries and form
         * bodies go through SignUtil.signParams as sorted maps, and other POST bodies are parsed
         * as JSON, given a ts field and passed to SignUtil.signJson. A POST with no body, a
         * non-form body without a content type, or any other method returns an empty string.
         */
        private fun buildSignature(originalRequest: Request, ts: String): String {
            var signBody = ""
            val body = originalRequest.body
            val method: String = originalRequest.method
            if ("POST" == method) {
                if (body == null) {
                } else if (body is FormBody) {
                    // TreeMap sorts keys, so the signed order does not depend on field order. For
                    // example, fields b=2 and a=1 with ts 12345 are signed as a=1, b=2, ts=12345.
                    val params: MutableMap<String, String> = TreeMap()
                    for (i in 0 until body.size) {
                        params[body.encodedName(i)] = body.encodedValue(i)
                    }
                    params["ts"] = ts
                    signBody = SignUtil.signParams(params)
                } else {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val contentType = body.contentType()
                    if (contentType != null) {
                        val charset = contentType.charset(UTF8)
                        if (charset != null) {
                            val bodyString: String = buffer.readString(charset)
                            val json = JSONObject(bodyString)
                            json.put("ts", ts)
                            signBody = SignUtil.signJson(json)
                        }
                    }
                }
            } else if ("GET" == method) {
                val params: MutableMap<String, String> = TreeMap()
                for (key in originalRequest.url.queryParameterNames) {
                    // A key with no value, as in ?flag, maps to an empty string. A repeated key
                    // keeps only its first value.
                    var value: String? = originalRequest.url.queryParameter(key)
                    if (value == null) value = ""
                    params[key] = value
                }
                params["ts"] = ts
                signBody = SignUtil.signParams(params)
            }
            return signBody
        }
    }
}
