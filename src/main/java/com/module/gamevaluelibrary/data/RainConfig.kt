/*
 * Mutable holder for one round; numeric fields default to 0, while awards and timeConfig may be
 * null.
 */
package com.module.gamevaluelibrary.data

/**
 * 红包雨一场的配置；时间均为秒，volume 为场次编号（秒级时间戳）
 */
class RainConfig {
    var awards: List<GameRainRedPacket>? = null
    var volume: Long = 0
    var roundEnvelopeInterval: Int = 0
    var roundRemainingTime: Int = 0
    var roundMaxEnvelopeCount: Int = 0
    var countdown: Int = 0
    var timeConfig: String? = null
    var redEnvelopeTime: String = ""
}
