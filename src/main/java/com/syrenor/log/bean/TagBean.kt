/*
 * Pairs a tag name with an optional secondList, both defaulted.
 */
package com.syrenor.log.bean

data class TagBean(
    val tagName:String="",
    val secondList: List<String>? = null
)
