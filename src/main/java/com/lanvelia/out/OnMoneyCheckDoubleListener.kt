/*
 * A Kotlin fun interface, so a lambda can stand for onDone.
 */
package com.lanvelia.out

fun interface OnMoneyCheckDoubleListener {
    fun onDone()
}
