/*
 * Returns the doubling game's code, read from GameTypes.doubleType on each call.
 */
package com.module.gamevaluelibrary

/**
 * 翻倍游戏的 gameCode
 */
object GameCodeConfig {
    fun doubleGameCode(): String = GameTypes.doubleType
}
