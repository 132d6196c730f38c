/*
 * Moves one prize image in a straight line from a start point to an end point over
 * DollMachineView.DropTiming.duration(), growing it from startScale to endScale and fading it in
 * as it goes. The clock is startTime, taken when the sprite is built; shiftStartTime and pullBack
 * move it to delay or rewind progress. draw is the only place that writes currentX, currentY and
 * scale, so isHit and collect see the values from the last drawn frame. After collect, the
 * in-flight main image is no longer drawn, and drawDropped draws it resting at the given ceiling.
 */
package com.module.doll.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.lanvelia.utils.DensityUtil
import com.module.doll.event.DollVisibilityEvent
import com.module.gamevaluelibrary.data.GameDoll
import org.greenrobot.eventbus.EventBus

/**
 * 게임에서 나오는 상품 객체
 */
class PrizeSprite(
    initialStartX: Float,
    initialStartY: Float,
    initialEndX: Float,
    initialEndY: Float,
    initialSlot: Int
) {
    /**
     * getPosition adds this to the clock, so it returns where the prize will be 200 ms from now.
     */
    val durationMs = 200 //위치 예측에 더하는 시간(ms)
    /**
     * Stays 0 until the first draw call, and so does currentY.
     */
    var currentX: Float = 0f // 현재의 x 좌표
    var currentY: Float = 0f // 현재의 y 좌표
    var scale = 0f
    var stopped: Boolean = false //정지여부
    var collected: Boolean = false //획득되었는지의 여부
    var dropX: Float = 0f //바닥에 떨어뜨릴 x 위치
    var dropScale: Float = 0f
    var rewarded: Boolean = false //상품여부

    var mainBitmap: Bitmap? = null //중심에 표시되는 이미지
    var iconBitmap: Bitmap? = null //아래쪽에 표시되는 이미지
    var bottomBitmap: Bitmap? = null // 장치 하단에 표시되는 이미지
    var present: GameDoll.Present? = null //게임의 상품
    var slot: Int = -1
    var startScale = 0.2f
    var endScale = 1.6f

    private var bounds = RectF()
    private var startX = 0f
    private var startY = 0f
    private var endX = 0f  // 착지점 x 좌표
    private var endY = 0f // 착지점 y 좌표
    private var startTime: Long = 0L

    init {
        // Configure Prize
        slot = -1
        startX = initialStartX
        startY = initialStartY
        endX = initialEndX
        endY = initialEndY
        slot = initialSlot
        // The animation clock starts when the sprite is created, not when it is first drawn.
        startTime = System.currentTimeMillis()
    }

    //상품 획득시
    fun collect() {
        // Repeated calls post the event only once and keep the first drop position.
        if (collected)
            return

        EventBus.getDefault().post(DollVisibilityEvent(rewarded))
        // 상품은 떨어진다.
        collected = true
        // dropX and dropScale freeze the position and size at the moment of collection, and
        // drawDropped uses them from then on.
        dropX = currentX
        dropScale = scale
    }


    // 현재 x, y 좌표 위치를 리턴
    fun getPosition(): Array<Float> {

        val now = System.currentTimeMillis() + durationMs
        val diff = now - startTime
        // Outside the animation window, the last drawn position is returned. Example: with
        // duration() 1000 and the sprite built 500 ms ago, diff is 700 and x is startX + 0.7 *
        // (endX - startX).
        if (diff >= DollMachineView.DropTiming.duration() || diff < 0.0f)
            return arrayOf<Float>(currentX, currentY)
        val duration = diff * 1.0f / DollMachineView.DropTiming.duration()
        val y = startY + (endY - startY) * (duration)
        val x = startX + (endX - startX) * (duration)

        return arrayOf<Float>(x, y)
    }

    //점점 진해짐
    fun alphaFor(duration: Float): Int {
        // Fades in over the first 20% of the animation: alpha 50 at 0, 152 at 0.1 and 255 from 0.2
        // on.
        if (duration <= 0.2f) {
            return (205 * duration / 0.2f).toInt() + 50
        }
        return 255
    }

    //상품 그리기
    fun draw(canvas: Canvas?, paint: Paint): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - startTime
        //애니메이션 시간 범위 확인
        if (diff >= DollMachineView.DropTiming.duration() || diff < 0.0f) {
            return false
        }

        if (stopped) {
            return false
        }
        //퍼센트
        val duration = diff * 1.0f / DollMachineView.DropTiming.duration()
        currentX = startX + (endX - startX) * (duration)
        currentY = startY + (endY - startY) * duration
        scale = startScale + (endScale - startScale) * duration
        // The alpha is set on the caller's paint and reset to 255 at the end, so later drawing
        // with that paint is not faded.
        paint.alpha = alphaFor(duration)

        //이미지
        iconBitmap?.let {
            val w = it.width * scale
            val h = it.height * scale
            val bottomMargin = DensityUtil.dp2px(20f) * scale

            val bottom = currentY + bottomMargin
            // The icon sits 20dp * scale below the center. Slots 0 and 1 shift it 2dp * scale
            // left, slots 2 and 3 shift it the same amount right, and any other slot keeps it
            // centered.
            val left = if (slot == 0) {
                currentX - DensityUtil.dp2px(2f) * scale
            } else if (slot == 1) {
                currentX - DensityUtil.dp2px(2f) * scale
            } else if (slot == 2) {
                currentX + DensityUtil.dp2px(2f) * scale
            } else if (slot == 3) {
                currentX + DensityUtil.dp2px(2f) * scale
            } else {
                currentX
            }

            bounds.set(left - w/2, bottom - h/2, left + w/2, bottom + h/2)
            canvas?.drawBitmap(it, null, bounds, paint)
        }

        //중심이 이동
        mainBitmap?.let {
            val w = it.width * scale
            val h = it.height * scale

            bounds.set(currentX - w / 2, currentY - h / 2, currentX + w / 2, currentY + h / 2)
            // Once collected, the main image is left to drawDropped instead.
            if (!collected) {
                canvas?.drawBitmap(it, null, bounds, paint)
            }
        }


        paint.alpha = 255

        return true
    }

    //상품 충돌 판단
    fun isHit(floor: Float, ceiling: Float): Boolean {
        mainBitmap?.let {
            // The hit band is currentY plus or minus a third of the scaled image height. Example:
            // height 90 at scale 1 gives r = 30. The result is true if the top edge lies in
            // [floor, ceiling - 2r] or the bottom edge lies in [floor, ceiling]. Without
            // mainBitmap, the result is false.
            val hitBoxFraction = 3f
            val hitBoxRadius = it.height * scale / hitBoxFraction
            val hitBoxTop = currentY - hitBoxRadius
            val hitBoxBottom = currentY + hitBoxRadius

            if (hitBoxTop >= floor && hitBoxTop <= ceiling - hitBoxRadius * 2)
                return true
            if (hitBoxBottom >= floor && hitBoxBottom <= ceiling)
                return true
        }
        return false
    }

    //시작시간을 뒤로 미룬다
    fun shiftStartTime(shift: Long) {
        // A positive shift makes the elapsed time smaller, which holds the sprite back.
        startTime += shift
    }

    //다시 되돌려 놓는다.
    fun pullBack(pullBackDistance: Long, animationDuration: Long): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - startTime
        if (diff >= animationDuration || diff < 0.0f) {
            return false
        }

        val duration = diff * 1.0f / animationDuration
        // This sets startTime to now minus fraction * pullBackDistance. Example: animationDuration
        // 1000, 400 ms elapsed and distance 500 leave 200 ms elapsed.
        startTime -= (duration * pullBackDistance - diff).toLong()
        return true
    }

    //드랍 후 상태 처리
    fun drawDropped(canvas: Canvas?, paint: Paint, ceiling: Float) {
        if (!collected)
            return

        // The main image's bottom edge rests on ceiling. The bottom image then starts at the main
        // image's top edge, or at ceiling if there is no main image, with its left edge at dropX.
        var bottomLeft = ceiling
        mainBitmap?.let {
            val w = it.width * dropScale
            val h = it.height * dropScale

            val top = bottomLeft - h
            bounds.set(dropX - w / 2, top, dropX + w / 2, bottomLeft)
            canvas?.drawBitmap(it, null, bounds, paint)
            bottomLeft = top
        }

        //떨어진 상태에서 하단의 이미지
        bottomBitmap?.let {
            val w = it.width * dropScale
            val h = it.height * dropScale
            val left = dropX
            val top = bottomLeft
            val right = left + w
            val bottom = top + h

            bounds.set(left, top, right, bottom)
            canvas?.drawBitmap(it, null, bounds, paint)
        }
    }
}
