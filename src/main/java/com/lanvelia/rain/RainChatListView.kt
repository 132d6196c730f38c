package com.lanvelia.rain

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The chat column of a rain round. Once a second the newest item counts down from the max tick;
 * when it reaches 0 the listener is told, and the next item it adds starts a new count.
 */
class RainChatListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface RainChatListChangeListener {
        fun onCountDownEnd(position: Int)
    }

    private val list = ArrayList<RainChatItemView>()
    private var listener: RainChatListChangeListener? = null
    private var maxTick = 0
    private var tick = 0

    private val ticker = object : Runnable {
        override fun run() {
            val item = list.lastOrNull() ?: return
            tick--
            item.onCountDown(tick)
            if (tick <= 0) {
                val size = list.size
                listener?.onCountDownEnd(size - 1)
                // No new item means the round has no more packets to hand out.
                if (list.size == size) return
            }
            postDelayed(this, 1000)
        }
    }

    init {
        orientation = VERTICAL
    }

    fun setMaxTick(maxTick: Int) {
        this.maxTick = maxTick
    }

    fun startTick() {
        removeCallbacks(ticker)
        postDelayed(ticker, 1000)
    }

    fun getList(): List<RainChatItemView> = list

    fun addItemView(item: RainChatItemView) {
        list.add(item)
        addView(item.rootView)
        tick = maxTick
    }

    fun setListener(listener: RainChatListChangeListener) {
        this.listener = listener
    }

    fun release() {
        removeCallbacks(ticker)
    }
}
