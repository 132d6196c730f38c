/*
 * Mutable response model: status comes from BasicResult and the payload sits in data. The home
 * screen reads the first of data.awards as the amount and data.awardExtra to choose between a
 * doubled and an extra reward, and data.nextCountdown to schedule the next box.
 */
package com.module.gamevaluelibrary.data

import com.lanvelia.data.BasicResult

/**
 * 数值服务的应答：开始、结束、翻倍、上报都用它
 */
class GameValueResult : BasicResult() {
    /**
     * data and each object nested in it may be null, so readers go through safe calls.
     */
    var data: Data? = null

    class Data {
        var valueConfId: String? = null
        var currentLevel: Int? = null
        var totalLevel: Int? = null
        /** 距下一轮的秒数 */
        var nextCountdown: Long = 0
        /** 本关冷却秒数 */
        var countdown: Int? = null
        /**
         * Only the first award is read as the amount on the home screen.
         */
        var awards: List<AwardData>? = null
        var balances: List<Balance>? = null
        var awardExtra: AwardExtra? = null
        var ads: Ads? = null
        var extensions: Extensions? = null
        var exts: Exts? = null
    }

    /** 各游戏自己的数据，键为游戏类型 */
    class Extensions {
        var gameNewPlayerAward: GameNewPlayerAward? = null
        var gameCharge: GameCharge? = null
        var gameLuckyScratch: LuckyScratchData? = null
        var gamePassAward__guaka: List<PassAwardResult>? = null
        var gamePassAward: List<PassAwardResult>? = null
        var gameWordChain: IdiomResult? = null
        var gameTaskWall: TaskWallResult? = null
        var gameOtherConfig: OtherConfig? = null
        var gameHighSignin: SignInResult? = null
        var gameHighSignin__Normal: SignInResult? = null
        var gameRedEnvelopeRain: RainConfig? = null
        var gameEvents_LH__redEnvelopeRain: EventAward? = null
        var gameDoll: GameDoll? = null
    }

    /** 金币奖励；hit 为 1 表示刮中大奖 */
    class Award {
        var amount: Int? = null
        var hit: Int? = null
    }

    class Balance {
        var amount: Int? = null
    }

    /** type 1 可翻倍，type 2 另有 amountExtra */
    class AwardExtra {
        /**
         * With type 0, the default, the home screen offers neither doubling nor an extra amount.
         */
        var type: Int = 0
        /**
         * power is 2 unless the response sets it.
         */
        var power: Int = 2
        var amountExtra: Int = 0
    }

    class Ads {
        var actual: Actual? = null
    }

    /** video 为 1 时先看视频 */
    class Actual {
        var video: Int? = null
    }

    /** 新人红包：isTake 已领取 */
    class OtherConfig {
        var award: Award? = null
        var isTake: Boolean = false
    }

    class EventAward {
        var award: Award? = null
    }

    class Exts {
        var userInfo: UserInfo? = null
    }

    class UserInfo {
        var activeDay: Int? = null
    }
}
