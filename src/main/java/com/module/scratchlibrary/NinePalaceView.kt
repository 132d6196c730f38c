/*
 * Builds a 3×3 grid of ImageViews in code inside the inflated layout. It wraps the NewScratchView
 * found there and forwards its reveal events to one outside listener. Cover and reward go straight
 * to the scratch view. Items and the hit flag only take effect when start redraws the cells and
 * resets the cover. On each progress event the scratch view first gets to check whether to fade
 * out.
 */
package com.module.scratchlibrary

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.module.scratchlibrary.data.ScratchItem

/**
 * The 3×3 picture grid of a scratch card under its NewScratchView cover. Half the cover scratched
 * clears the rest.
 */
class NinePalaceView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Filled row by row, so item i goes to row i / 3, column i % 3.
     */
    private val cells = ArrayList<ImageView>(9)
    private val scratchView: NewScratchView
    private var revealListener: NewScratchView.RevealListener? = null
    private var items: List<ScratchItem> = emptyList()
    private var hit = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_nine_palace, this, true)
        val grid = findViewById<LinearLayout>(R.id.nine_palace_grid)
        for (r in 0 until 3) {
            val row = LinearLayout(context)
            // Height 0 with weight 1 splits the grid into three equal rows; the cells do the same
            // across each row.
            grid.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            for (c in 0 until 3) {
                val cell = ImageView(context)
                cell.scaleType = ImageView.ScaleType.FIT_CENTER
                row.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                cells.add(cell)
            }
        }
        scratchView = findViewById(R.id.scratchView)
        scratchView.setRevealListener(object : NewScratchView.RevealListener {
            override fun onRevealStart(view: NewScratchView?) {
                // Events that arrive before setRevealListener has been called are dropped.
                revealListener?.onRevealStart(view)
            }

            override fun onRevealProgress(view: NewScratchView?, progress: Float) {
                scratchView.fadeOutIfRevealed()
                revealListener?.onRevealProgress(view, progress)
            }

            override fun onRevealEnd(view: NewScratchView?) {
                revealListener?.onRevealEnd(view)
            }
        })
    }

    fun setRevealListener(listener: NewScratchView.RevealListener) {
        revealListener = listener
    }

    fun setItems(items: List<ScratchItem>) {
        this.items = items
    }

    fun setHit(hit: Boolean) {
        this.hit = hit
    }

    fun setCover(resId: Int) {
        scratchView.setCoverResId(resId)
    }

    fun setReward(amount: Int) {
        scratchView.setAmount(amount)
    }

    /**
     * Shows the items under a fresh cover. The picture named as the big prize is the matching one;
     * on a winning card its three cells are marked.
     */
    fun start() {
        // Items past the ninth find no cell and are skipped.
        items.forEachIndexed { i, item ->
            cells.getOrNull(i)?.run {
                setImageResource(item.resId)
                // Matched cells get the highlight color only when hit is set. All other cells are
                // reset to transparent, so reused cells lose an earlier card's marks.
                setBackgroundColor(if (hit && item.isMatched) Color.parseColor("#FFFFE082") else Color.TRANSPARENT)
            }
        }
        // With no matched non-coin item, the reward picture stays as it was.
        items.firstOrNull { it.isMatched && !it.isCoin }?.let { scratchView.setRewardResId(it.resId) }
        scratchView.clearAnimation()
        scratchView.reset()
    }
}
