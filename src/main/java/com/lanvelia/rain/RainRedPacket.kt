package com.lanvelia.rain

/**
 * One envelope of a round; amount is in 1/10000 元.
 */
class RainRedPacket(
    val id: Any?,
    val isAvailable: Boolean,
    val redEnvelopeAwardId: Any?,
    val amount: Int,
    var isOpened: Boolean
)
