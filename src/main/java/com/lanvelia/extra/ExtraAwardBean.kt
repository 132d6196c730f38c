package com.lanvelia.extra

import android.view.View
import android.widget.TextView

/**
 * One extra red packet of a game: reached at [level] plays, worth [amount] coins, shown as the
 * box [layout] with its [progressText].
 */
class ExtraAwardBean(
    val index: Int,
    val level: Int,
    val amount: Int,
    var taken: Boolean,
    val layout: View,
    val progressText: TextView
)
