/*
 * Moves everything from onDraw. While running with presents, it spawns a sprite once more than 700
 * ms have passed since the last one. It removes sprites whose draw returns false and draws the
 * clamp last. A tap takes the first catchable sprite under the clamp for the hit animation, or
 * plays a miss.
 */
package com.module.doll.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.module.doll.R
import com.module.gamevaluelibrary.data.GameDoll
import java.util.Random

/**
 * The machine: prizes fly from the back of four lanes to the front, growing as they come, while
 * the clamp swings along the top. A tap drops the clamp; a prize inside the grab band under it is
 * caught.
 */
class DollMachineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Durations in ms; buffs scale them. */
    object DropTiming {
        /**
         * The factors are process-wide and persist until reset. For example, a prizeFactor of 1.6
         * makes duration() 4800 ms.
         */
        var prizeFactor = 1f
        var moveFactor = 1f

        fun duration(): Long = (3000 * prizeFactor).toLong()
        fun getMoveDuration(): Long = (2400 * moveFactor).toLong()
        fun getClampDuration(): Long = 900L
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clamp = DollClampView()
    private val sprites = ArrayList<PrizeSprite>()
    private val random = Random()
    private var presents: List<GameDoll.Present> = emptyList()
    private var running = false
    private var lastSpawn = 0L

    fun setPresents(presents: List<GameDoll.Present>) {
        this.presents = presents
    }

    fun start() {
        sprites.clear()
        running = true
        invalidate()
    }

    fun stop() {
        running = false
        sprites.clear()
        invalidate()
    }

    fun bomb(duration: Int) {
        clamp.bomp(duration)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Clamp travel covers the middle 70% of the width and is recomputed on each size change.
        // For example, a width of 1000 gives 150 to 850.
        clamp.init(context, w * 0.15f, w * 0.85f, 0f)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When idle, every event returns false so touches pass through. While running, non-down
        // events return true to keep the gesture.
        if (event.action != MotionEvent.ACTION_DOWN || !running) return running
        // A tap during a drop or a bomb is consumed and ignored.
        if (clamp.isClampAnimating() || clamp.isBombing()) return true
        val x = clamp.getCurrentX()
        // The grab band is the front part of the floor, where prizes are big enough to hold.
        val hit = sprites.firstOrNull {
            // The band runs from 55% to 85% of the height, and the sprite must lie within half its
            // scaled bitmap width. For example, a 200 px bitmap at scale 0.8 is caught within 80
            // px, and a sprite without a bitmap never matches.
            !it.stopped && !it.collected && it.isHit(height * 0.55f, height * 0.85f)
                    && Math.abs(it.currentX - x) < (it.mainBitmap?.width ?: 0) * it.scale / 2
        }
        if (hit != null) {
            // Bomb prizes are grabbed but not marked rewarded.
            hit.rewarded = hit.present?.getType() != GameDoll.Present.BUFF_TYPE_BOMP
            clamp.doHitAnimate(hit)
        } else {
            clamp.hitFailAnimate(height * 0.7f)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.parseColor("#FF4A2C82"))
        // Before layout there is no size to place the lanes or the clamp, so only the background
        // is drawn.
        if (width == 0) return
        val now = System.currentTimeMillis()
        // Spawns are paced by wall-clock time inside the draw loop, so there is at most one new
        // sprite per frame.
        if (running && presents.isNotEmpty() && now - lastSpawn > 700) {
            lastSpawn = now
            spawn()
        }
        sprites.removeAll { !it.draw(canvas, paint) }
        clamp.onDraw(canvas, paint)
        // After stop, redraws continue only until the clamp animation ends.
        if (running || clamp.isClampAnimating()) postInvalidateOnAnimation()
    }

    private fun spawn() {
        val present = presents[random.nextInt(presents.size)]
        val slot = random.nextInt(4)
        // Lanes start close together at the back and spread out towards the front.
        val startX = width * (0.35f + slot * 0.1f)
        // Slots 0 to 3 start at 35%, 45%, 55% and 65% of the width and end at 12.5%, 37.5%, 62.5%
        // and 87.5%. They run from 30% of the height to just below the bottom.
        val endX = width * (0.125f + slot * 0.25f)
        val sprite = PrizeSprite(startX, height * 0.3f, endX, height * 1.05f, slot)
        sprite.present = present
        sprite.mainBitmap = bitmapOf(present)
        sprites.add(sprite)
    }

    private val bitmaps = HashMap<Int, Bitmap>()

    private fun bitmapOf(present: GameDoll.Present): Bitmap {
        val res = when {
            present.getType() == GameDoll.Present.BUFF_TYPE_BOMP -> R.drawable.ic_doll_buff_bomb
            present.getType() == GameDoll.Present.BUFF_TYPE_FAST -> R.drawable.ic_doll_buff_fast
            present.getType() == GameDoll.Present.BUFF_TYPE_SLOW -> R.drawable.ic_doll_buff_slow
            present.getType() == GameDoll.Present.BUFF_TYPE_DOUBLE -> R.drawable.ic_doll_buff_double
            present.getPackageType() == GameDoll.Present.GIFT_TYPE_BIG -> R.drawable.ic_doll_gift_big
            present.getPackageType() == GameDoll.Present.GIFT_TYPE_MID -> R.drawable.ic_doll_gift_mid
            else -> R.drawable.ic_doll_gift_small
        }
        // Each drawable is decoded once and shared by every sprite that uses it.
        return bitmaps.getOrPut(res) { BitmapFactory.decodeResource(resources, res) }
    }
}
