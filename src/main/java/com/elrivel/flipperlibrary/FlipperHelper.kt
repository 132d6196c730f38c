/*
 * Exposes a nullable OkHttp interceptor that only this object can assign; init has an empty body.
 */
package com.elrivel.flipperlibrary

import android.app.Application
import okhttp3.Interceptor

object FlipperHelper {

    var interceptor: Interceptor? = null
        private set

    fun init(app: Application) {
    }

}
