package com.module.homelibrary.recyclerview.data

/**
 * One row of the game list: type 1 shows a local icon, type 2 an icon from iconUrl.
 */
data class GameData(
    val type: Int,
    val icon: Int,
    val iconUrl: String?,
    val title: String,
    val subTitle: String
)
