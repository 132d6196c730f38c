package com.lanvelia.utils

import kotlin.random.Random

object ConfigUtils {

    /** Passes for [permille] of 1000 checks; [configId] is not read. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun check(configId: Int, permille: Int): Boolean = Random.nextInt(1000) < permille
}
