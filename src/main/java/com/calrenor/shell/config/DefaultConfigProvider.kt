/*
 * Builds the JSON config text with four backend URLs; in the code shown, all of them resolve to
 * ShellConfig's base URL.
 */
package com.calrenor.shell.config

import com.calrenor.shell.ShellConfig
import org.json.JSONObject

/**
 * 交给 SDK 的默认配置：各后端地址（JSON 文本）
 */
object DefaultConfigProvider {
    /**
     * Exposed as a static method for Java callers.
     */
    @JvmStatic
    fun getDefaultConfig(): String = JSONObject()
        .put("baseUrl", ShellConfig.getBaseUrl())
        .put("stepBaseUrl", ShellConfig.getStepBaseUrl())
        .put("gameBaseUrl", HostConfig.getBaseUrl())
        .put("ztBaseUrl", ServerConfig.getZtBaseUrl())
        .toString()
}
