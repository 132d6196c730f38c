/*
 * Error codes with messages for an ad that is requested but has no cached or ready instance.
 */
package com.base.custom

enum class AdError(private val code: Int, val message: String) {
    NO_CACHE(1001, "无缓存广告"),
    NO_READY(1002, "广告未准备好");

    fun getCode() = code
}
