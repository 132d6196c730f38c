/*
 * Supplies the mid-platform base URL by delegating to ShellConfig.
 */
package com.calrenor.shell.config

import com.calrenor.shell.ShellConfig

/**
 * 中台（AB 方案）接口的地址
 */
object ServerConfig {
    fun getZtBaseUrl(): String = ShellConfig.getBaseUrl()
}
