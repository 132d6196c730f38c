package com.lanvelia.view

/**
 * The box button's states: today's limit reached, counting down, ready to open.
 */
enum class BoxStatus {
    LIMIT, COUNTDOWN, CANGET
}
