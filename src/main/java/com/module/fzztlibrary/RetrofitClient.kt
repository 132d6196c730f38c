/*
 * Builds one shared Retrofit instance, created lazily and guarded by double-checked locking, whose
 * OkHttp client uses 30-second timeouts, LogInterceptor and an optional extra network interceptor.
 * Service interfaces are then obtained through create. For each call, LogInterceptor adds
 * Authorization and user-agent headers and proceeds. It then logs the response, the headers with
 * the credential masked, the POST body and, when the feature switch is on, the response body.
 */
package com.module.fzztlibrary

import com.calrenor.shell.config.ServerConfig
import com.lanvelia.global.config.FeatureSwitch
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ResponseFormatter
import com.lanvelia.global.util.http.HttpLogger
import com.module.fzztlibrary.encode.Base64Encoder
import com.elrivel.flipperlibrary.FlipperHelper
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor() {
    private var retrofit: Retrofit? = null

    companion object InstanceHolder {
        private val utf8Charset: Charset = Charset.forName("UTF-8")
        /**
         * Read once when the companion object is loaded, so later changes to the server config do
         * not reach a client that is already built.
         */
        private var apiBaseUrl: String = ServerConfig.getZtBaseUrl()
        @Volatile
        private var instance: RetrofitClient? = null

        fun getInstance(): RetrofitClient? {
            if (instance == null) {
                synchronized(RetrofitClient::class.java) {
                    if (instance == null) {
                        instance = RetrofitClient()
                    }
                }
            }
            return instance
        }
    }

    init {
        initRetrofit()
    }

    private fun initRetrofit() {
        val timeoutTime: Long = 30
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                .connectTimeout(timeoutTime, TimeUnit.SECONDS)
                .readTimeout(timeoutTime, TimeUnit.SECONDS)
                .writeTimeout(timeoutTime, TimeUnit.SECONDS)
                .addInterceptor(LogInterceptor())

        // Network interceptors run after application interceptors, so this one sees the headers
        // that LogInterceptor added.
        val httpInterceptor = FlipperHelper.interceptor
        if (httpInterceptor != null) {
            builder.addNetworkInterceptor(httpInterceptor)
        }

        val client:OkHttpClient = builder.build()
        // Retrofit rejects a base URL that does not end in a slash. The Gson converter and the
        // RxJava2 adapter let service methods return Rx types with JSON-parsed bodies.
        retrofit = Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()

    }

    internal class LogInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            LogUtil.info("ZT", "request start ")
            val request = chain.request()
            val newBuilder = request.newBuilder()
            val header = request.headers
            // The original headers are copied first; addHeader appends, so a header the caller
            // already set keeps its value and this one is added beside it.
            newBuilder.headers(header).addHeader("Authorization", "Basic " + String(Base64Encoder.encoder().encode("YOUR_ZT_CLIENT_ID:YOUR_ZT_CLIENT_SECRET".toByteArray(Charset.forName("UTF-8"))), Charsets.UTF_8))
            // Falls back to an empty string when the http.agent system property is unset.
            val system = System.getProperty("http.agent", "")
            newBuilder.addHeader("user-agent", system)
            val body = request.body
            // Any request that carries a body is rebuilt with method POST, whatever its original
            // method.
            if (body != null) {
                newBuilder.post(body)
            }

            newBuilder.url(request.url)

            val request1: Request = newBuilder.url(request.url.newBuilder().build()).build()
            var proceed: Response? = null
            val httpLogger = HttpLogger()
            // A failure in proceed is only logged, so proceed stays null, the logger receives null
            // and a generic IOException is thrown below in place of the original exception.
            try {
                httpLogger.begin()
                proceed = chain.proceed(request1)
            } catch (e: Exception) {
                LogUtil.info("ZT", e)
            }
            httpLogger.logResponse(request.url.toString(), proceed, "ZT", "[中台] [响应↓↓]:")

            if (proceed == null) {
                LogUtil.error("ZT", "request error")
                throw IOException("request error")
            }

            LogUtil.info("ZT", "url:" + proceed.request.url)
            val headers = request1.headers
            for (str in headers.names()) {
                // Keep the credential out of the log
                val value = if ("Authorization".equals(str, ignoreCase = true)) "***" else headers.get(str)
                LogUtil.info("ZT", "header:" + str + ":" + value)
            }
            if ("POST".equals(request1.method)) {
                if (request1.body is FormBody) {
                    val sb = StringBuilder()
                    val formBody = request1.body as FormBody
                    for (i in 0 until formBody.size) {
                        // Fields are written in encoded form and joined by commas; for fields a=1
                        // and b=2 this gives "a=1,b=2," before the trailing comma is removed.
                        sb.append(formBody.encodedName(i) + "=" + formBody.encodedValue(i) + ",")
                    }
                    if (sb.isNotEmpty()) {
                        sb.delete(sb.length - 1, sb.length)
                    }
                    LogUtil.info("ZT", "request body:$sb")
                } else {
                    val copy = request1.body
                    if (copy != null) {
                        val requestBuffer = Buffer()
                        // The body is written into a separate buffer for logging; a body without a
                        // content type is not logged.
                        copy.writeTo(requestBuffer)

                        val contentType = copy.contentType()
                        if (contentType != null) {
                            // charset returns the UTF-8 default when the content type names no
                            // charset, so the assertion does not fail on that case.
                            val charset = contentType.charset(utf8Charset)!!

                            val body1 = requestBuffer.readString(charset)
                            LogUtil.info("ZT", "contentType:" + contentType + "\tbody:" + body1)
                        }
                    }
                }
            }

            if (FeatureSwitch.isEnabled()) {
                // peekBody copies at most 1,048,576 bytes without consuming the response, so the
                // caller can still read the full body.
                LogUtil.info("ZT", "response body:" + ResponseFormatter.format(proceed.peekBody((1024 * 1024).toLong()).string()))
            }

            return proceed
        }
    }

    /**
     * Returns a Retrofit proxy that implements the service interface clazz.
     */
    fun <T> create(clazz: Class<T>): T {
        if (retrofit == null) {
            throw NullPointerException()
        } else {
            return retrofit!!.create(clazz)
        }
    }
}
