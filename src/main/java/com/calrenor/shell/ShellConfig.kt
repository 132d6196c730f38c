/*
 * Resolves the backend base URL used by every config object in this package.
 */
package com.calrenor.shell

/**
 * 后端地址。取自系统属性 "stub.server"（测试与启动命令用它指向本地服务），缺省为本机 8360 端口；以 "/" 结尾。
 */
object ShellConfig {

    fun getBaseUrl(): String {
        val url = System.getProperty("stub.server", "http://127.0.0.1:8360/")!!
        // Ensures the trailing slash, so "…:9000" becomes "…:9000/" and a value already ending in
        // "/" is left as it is.
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * 步数与激活接口的地址，只取其协议、主机和端口
     */
    fun getStepBaseUrl(): String = getBaseUrl()
}
