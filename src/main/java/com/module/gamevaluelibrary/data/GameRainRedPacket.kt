/*
 * Mutable holder for one packet; all fields may be null.
 */
package com.module.gamevaluelibrary.data

/**
 * 红包雨中的一个红包，award 为空表示空包
 */
class GameRainRedPacket {
    var id: String? = null
    var redEnvelopeAwardId: String? = null
    var award: GameValueResult.Award? = null
}
