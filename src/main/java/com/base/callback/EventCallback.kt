/*
 * Single-method callback with no arguments, usable as a Kotlin lambda.
 */
package com.base.callback

fun interface EventCallback {
    fun onEvent()
}
