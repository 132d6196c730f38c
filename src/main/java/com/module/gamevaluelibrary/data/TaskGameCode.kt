/*
 * Entry names are used as text: DailyTaskProgress builds storage keys from them and matches server
 * gameCode strings against them.
 */
package com.module.gamevaluelibrary.data

/**
 * 每日任务对应的游戏
 */
enum class TaskGameCode {
    GameSignin, GameOpenbox, GameShare, GameLuckyScratch, video_unlock, GameTurnTable__new, GameRandomAward,
    GameTotalTime, GameExchange, GameDownload, GameElimination, GameRichMan, GameGoldFarm, GameWordChain
}
