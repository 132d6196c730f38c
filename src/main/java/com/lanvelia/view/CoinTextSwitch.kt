package com.lanvelia.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The coin counter of a game screen.
 */
class CoinTextSwitch(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setCoin(coin: Int) {
        text = coin.toString()
    }
}
