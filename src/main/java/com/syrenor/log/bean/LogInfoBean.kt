/*
 * Immutable log record of level, tag, key and text, all defaulted.
 */
package com.syrenor.log.bean

data class LogInfoBean(
    val level:Int = 1,
    val tag:String = "",
    val key:String = "",
    val info:String=""
)
