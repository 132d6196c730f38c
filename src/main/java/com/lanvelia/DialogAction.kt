package com.lanvelia

/** How a reward dialog was left: for more coins, or closed. */
enum class DialogAction {
    MORE,
    CLOSE
}
