package com.module.matchlibrary.data

import com.lanvelia.data.BasicResult

/**
 * 挑战赛上报（报名、领奖、步数）的应答
 */
class MatchData : BasicResult()
