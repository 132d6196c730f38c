/*
 * Holds a title, a description and whether to show the bottom hint.
 */
package com.module.accountcheck.data

data class InfoData(
    val title:String,
    val desc:String,
    val showBottomHint:Boolean
)
