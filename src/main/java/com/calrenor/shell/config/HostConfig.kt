/*
 * Supplies the game-value base URL by delegating to ShellConfig.
 */
package com.calrenor.shell.config

import com.calrenor.shell.ShellConfig

/**
 * 游戏价值接口的地址
 */
object HostConfig {
    fun getBaseUrl(): String = ShellConfig.getBaseUrl()
}
