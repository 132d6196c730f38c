/*
 * Builds one shared Retrofit instance whose OkHttp client sends every call through
 * EliudInterceptor. The interceptor refuses calls that have no token, except the visitor-login and
 * activation paths. It then adds common headers and signs the form, JSON or query parameters
 * together with a timestamp in seconds. It appends sign and ts as query parameters, and for step
 * and activation paths it swaps in the scheme, host and port taken from appSecret. getInstance
 * must run before create, because the constructor builds the Retrofit through the init block;
 * baseUrl and appSecret are read from ShellConfig only once, when the companion is first loaded.
 */
package com.lanvelia.global.util.http

import android.text.TextUtils
import com.calrenor.shell.ShellConfig
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.config.FeatureSwitch
import com.lanvelia.global.config.GlobalConfig
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.MachineUtil
import com.lanvelia.http.ApiService
import com.lanvelia.internal.InternalManager
import com.lanvelia.utils.DeviceUtil
import com.elrivel.flipperlibrary.FlipperHelper
import java.io.IOException
import java.nio.charset.Charset
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 封装了Retrofit2的便于请求的工具类。
 */
class UmkRetrofitUtils private constructor() {

    /**
     * Holds null until the init block calls initRetrofit; create dereferences it with !!, so a
     * null here surfaces as a NullPointerException.
     */
    private var mRetrofit: Retrofit? = null

    /**
     * EliudInterceptor is added as an application interceptor, so it sees each call once, before
     * redirects or retries. The Flipper interceptor is added as a network interceptor only when
     * one exists, so it sees the final signed request. Retrofit.Builder rejects a base URL whose
     * path does not end in "/".
     */
    private fun initRetrofit() {
        val client = OkHttpClient.Builder().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            addInterceptor(EliudInterceptor())
            val interceptor = FlipperHelper.interceptor
            if (interceptor != null) {
                addNetworkInterceptor(interceptor)
            }
        }.build()
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
    }

    /**
     * Each call makes a new Retrofit proxy for the given API interface; all proxies share the one
     * OkHttp client.
     */
    fun <T> create(clazz: Class<T>): T {
        return mRetrofit!!.create(clazz)
    }

    companion object {
        @Volatile
        private var sInstance: UmkRetrofitUtils? = null

        /**
         * Both values are fixed at companion load, so later changes in ShellConfig never reach an
         * existing client. appSecret is used only as the replacement base URL in resolveBaseUrl.
         */
        private var baseUrl: String = ShellConfig.getBaseUrl()
        private var appSecret: String = ShellConfig.getStepBaseUrl()

        private val utf8Charset: Charset = Charset.forName("UTF-8")

        @JvmStatic
        fun getInstance(): UmkRetrofitUtils? {
                if (sInstance == null) {
                    synchronized(UmkRetrofitUtils::class.java) {
                        if (sInstance == null) {
                            sInstance = UmkRetrofitUtils()
                        }
                    }
                }
                return sInstance
            }

    }

    /**
     * The null initializer of mRetrofit sits above this block, so it runs first and the Retrofit
     * assigned here survives; declaring the property below this block would reset it to null.
     */
    init {
        initRetrofit()
    }

    /**
     * Adds auth headers and a signature to each outgoing call, routes step and activation calls to
     * the appSecret host, and logs the request and, when the feature switch is on, the response.
     */
    internal class EliudInterceptor : Interceptor {
        /**
         * 解析base url
         * @return 规定的域名，默认""
         */
        private fun resolveBaseUrl(url: HttpUrl): String {
            // Prefix match on the path: "/api/v1/step/list" returns appSecret, while
            // "/api/v1/user/info" returns "", which keeps the original host.
            return if (url.toUrl().path?.startsWith("/api/v1/step/") == true ||
                url.toUrl().path?.startsWith("/api/v1/cb/activated") == true
            ) {
                appSecret
            } else {
                ""
            }
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            // 获取原请求、以及请求头里的Tag
            var response: Response? = null
            val request = chain.request()
            val origHeader = request.headers
            // Looks up a readable label through the "tag" header; when the header or the map entry
            // is absent the label is null and is logged as "null".
            val tag = ApiService.TagHolder.getTags()
                .get(origHeader["tag"]) as String?
            LogUtil.info("UMK", "[UMK] [" + tag + "] [请求↑↑]: 开始请求 " + request.url)

            val path = request.url.toUrl().path
            // Uses contains, not a prefix check, so any path containing the visitor-login or
            // activation segment may go out without a token. Throwing IOException makes the call
            // fail through the normal OkHttp error path instead of sending it.
            if (path != null && (!path.contains("/api/v1/login/visitor") && !path.contains("/api/v1/cb/activated")) && TextUtils.isEmpty(
                    AccountManager.getToken()
                )
            ) {
                LogUtil.warn(
                    "UMK",
                    "[UMK] [" + tag + "] Retro 非登录，token是空，不请求"
                )
                throw IOException("token is empty, request not sent")
            }
            // 拿Request，一路header与build生成一个新的request
            val builder = request.newBuilder()
                .headers(origHeader)
                //添加公共头
                .addHeader("Authorization", AccountManager.getToken())
                .addHeader(
                    "aid",
                    MachineUtil.getAndroidId(GlobalApplication.getApplication())
                )
                .addHeader("oaid", DeviceUtil.getOaid())
                .addHeader("uk", AccountManager.getUk())
                .addHeader("acVersion", GlobalConfig.appId.toString())
                .addHeader(
                    "appVer",
                    (InternalManager.getInstance()
                        .options?.appVer
                        ?.toString()) ?: "0"
                )
                .addHeader("appKey", (InternalManager.getInstance().options?.appKey) ?: "")
                .addHeader(
                    "channel",
                    InternalManager.getInstance().options.channel
                )
                .addHeader("sdkVer", "0")
                .addHeader("user-agent", System.getProperty("http.agent", ""))
                .removeHeader("Tag") //过滤掉多余的Tag头
                .addHeader(
                    "imei",
                    ""
                )

            //将post请求体直接赋值
            if (request.body != null) {
                builder.post(request.body!!)
            }
            //将原url直接赋值给新的请求
            val authenticatedRequest =
                builder.url(request.url).build()
            // 处理请求时间戳与签名
            val ts = ((System.currentTimeMillis() / 1000).toString())
            // The signature is computed from the original request, before sign and ts exist in the
            // URL, so the server must verify over the original parameters plus ts.
            val sign = signParams(request, ts) // 计算签名值
            val baseUrl = resolveBaseUrl(request.url)
            val oldHttpUrl = request.url
            val httpLoggingInterceptor = HttpLogger()
            if (!TextUtils.isEmpty(baseUrl)) {
                LogUtil.info("UMK", "[UMK] [" + tag + "] replace base url")
                httpLoggingInterceptor.begin()
                // Only scheme, host and port come from appSecret; the original path, existing
                // query and headers are kept. newHttpUrl!! throws when appSecret is not a
                // parseable http or https URL.
                val newHttpUrl = baseUrl.toHttpUrlOrNull()
                LogUtil.info("UMK", "[UMK] [" + tag + "] oldHttpUrl:" + oldHttpUrl)
                LogUtil.info("UMK", "[UMK] [" + tag + "] newHttpUrl:" + newHttpUrl)
                val builder1 = oldHttpUrl.newBuilder()
                // 请求参数除了旧的，以及ts与sign，不再添加任何参数
                val newFullUrl =
                    builder1.scheme(newHttpUrl!!.scheme).host(newHttpUrl.host)
                        .port(newHttpUrl.port)
                        .addQueryParameter("sign", sign)
                        .addQueryParameter("ts", ts).build()
                val newRequest = authenticatedRequest.newBuilder().url(newFullUrl).build()
                // A failed call is logged and the exception is passed on to the caller.
                try {
                    response = chain.proceed(newRequest)
                } catch (e: Exception) {
                    LogUtil.info("UMK", e)
                    throw e
                }
            } else {
                httpLoggingInterceptor.begin()
                val newRequest = authenticatedRequest.newBuilder()
                val newUrl = oldHttpUrl.newBuilder()
                val url = newUrl.addQueryParameter("sign", sign)
                    .addQueryParameter("ts", ts).build()
                newRequest.url(url)

                // 请求
                try {
                    response = chain.proceed(newRequest.build())
                } catch (e: Exception) {
                    LogUtil.info("UMK", e)
                    throw e
                }
            }
            // The response is logged under the original URL, not the rewritten one actually sent.
            httpLoggingInterceptor.logResponse(
                request.url.toString(),
                response,
                "UMK",
                "[UMK] [响应↓↓]:"
            )
            if (response == null) {
                LogUtil.warn("UMK", "request error")
                return Response.Builder().build()
            }
            LogUtil.info(
                "UMK",
                "[UMK] [" + tag + "] [请求↑↑]: url:" + response.request.url
            )
            // These are the headers of the request before sign and ts were added; the URL changes
            // only in the query, so the header set matches what was sent.
            val headers8888 =
                authenticatedRequest.headers
            val headerSb88 = StringBuilder()
            for (i in headers8888.names()) {
                headerSb88.append(i + ":" + headers8888[i] + ", ")
            }
            LogUtil.info(
                "UMK",
                "[UMK] [" + tag + "] [请求↑↑]: [参数===>]:[Header]: " + headerSb88
            )
            // Form fields are logged as encoded name=value pairs joined by commas, and the
            // trailing comma is dropped, giving for example "a=1,b=2".
            if ("POST" == authenticatedRequest.method) {
                if (authenticatedRequest.body is FormBody) {
                    val formBody = authenticatedRequest.body as FormBody
                    val sb = StringBuilder()
                    for (i in 0 until formBody.size) {
                        sb.append(formBody.encodedName(i) + "=" + formBody.encodedValue(i) + ",")
                    }
                    if (sb.isNotEmpty()) {
                        sb.delete(sb.length - 1, sb.length)
                    }
                    LogUtil.info(
                        "UMK",
                        "[UMK] [" + tag + "] request body:" + sb
                    )
                } else {
                    val requestBody = authenticatedRequest.body
                    if (requestBody != null) {
                        val buffer = Buffer()
                        requestBody.writeTo(buffer)
                        val utf8 = utf8Charset
                        // A non-form body is logged only when it declares a content type; a
                        // content type without a charset falls back to UTF-8.
                        val contentType = requestBody.contentType()
                        if (contentType != null) {
                            val charset = contentType.charset(
                                utf8Charset
                            )
                            val s = buffer.readString(
                                charset!!
                            )
                            LogUtil.info(
                                "UMK",
                                "[UMK] [" + tag + "] [请求↑↑]:[参数===>]:[ContentType]:" + contentType + "\tbody:" + s
                            )
                        }
                    }
                }
            }
            if (FeatureSwitch.isEnabled()) {
                // peekBody copies at most 1,048,576 bytes without consuming the body, so the
                // caller can still read the full response.
                val responseBody = response.peekBody(1024 * 1024)
                LogUtil.info(
                    "UMK",
                    "[UMK] [" + tag + "] [响应↓↓]: [Body]:" + responseBody.string() + "\n "
                )
            }
            return response
        }

        /**
         * 处理不同请求方式的签名逻辑，准备待验签的参数。
         * @param oldRequest okhttp的请求
         * @param ts 时间戳，参与签名
         * @return 签名值
         */
        private fun signParams(oldRequest: Request, ts: String): String {
            // Stays "" for methods other than POST and GET, for a POST without a body, and for a
            // non-form body with no content type.
            var sign = ""
            val body = oldRequest.body
            val method = oldRequest.method
            if ("POST" == method) {
                if (body != null) {
                    if (body is FormBody) {
                        // TreeMap keeps keys in ascending order for SignUtil. The signed values
                        // are percent-encoded, and the ts added below overwrites any form field
                        // also named ts.
                        val args: MutableMap<String, String?> = TreeMap()
                        for (i in 0 until body.size) {
                            args[body.encodedName(i)] = body.encodedValue(i)
                        }
                        args["ts"] = ts
                        sign = SignUtil.signParams(args)
                    } else {
                        val buffer = Buffer()
                        // Reads the whole body into memory; JSONObject throws JSONException when
                        // the body is not a JSON object, and that exception propagates out of
                        // intercept.
                        body.writeTo(buffer)
                        val contentType = body.contentType()
                        var charset: Charset? = null
                        if (contentType != null) {
                            charset = contentType.charset(
                                utf8Charset
                            )
                        }
                        if (charset != null) {
                            val body4String = buffer.readString(
                                charset
                            )
                            val json = JSONObject(
                                body4String
                            )
                            json.put("ts", ts)
                            sign = SignUtil.signJson(json)
                        }
                    }
                }
            } else if ("GET" == method) {
                // For a repeated key, queryParameter returns only the first value, and a key with
                // no value is stored as "". For example, ?b=2&a=1&a=3 is signed as {a=1, b=2,
                // ts=…}.
                val parameterNames =
                    oldRequest.url.queryParameterNames
                // 请求参数TreeMap，默认是按照key值升序排序
                val parameters: MutableMap<String, String?> = TreeMap()
                for (key in parameterNames) {
                    parameters[key] = oldRequest.url.queryParameter(key) ?: ""
                }
                parameters["ts"] = ts
                sign = SignUtil.signParams(parameters)
            }
            return sign
        }
    }
}
