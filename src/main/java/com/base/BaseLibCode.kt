/*
 * Eagerly created singleton that holds the shared context the base library reads.
 */
package com.base

import android.content.Context

/**
 * 基础库上下文，由 AdManager.init 设置
 */
class BaseLibCode private constructor() {
    var context: Context? = null

    companion object {
        private val instance = BaseLibCode()
        fun getInstance() = instance
    }
}
