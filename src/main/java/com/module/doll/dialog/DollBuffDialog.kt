/*
 * Shows a short-lived buff badge over the game from a lazily inflated ViewStub. Each call to
 * initBuffAndShow picks an icon by buff type. The fast, double and slow buffs also spin a light
 * image behind the icon, while the bomb buff shows the icon without the light. Any shown buff is
 * hidden again by hideRunnable after 1500 ms. The listener receives the buff type when a visible
 * buff is hidden, or when a new buff arrives while one is still on screen.
 */
package com.module.doll.dialog

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.module.doll.R
import com.module.gamevaluelibrary.data.GameDoll

class DollBuffDialog(var stubView: ViewStub, var activity: Activity) {

    /**
     * The last buff type shown, reported to the listener when that buff is replaced or dismissed.
     */
    private var buffType: Int = 0
    private var listener: DollSelectListener? = null

    private var rootView: View? = null
    /**
     * Set once a known buff type is shown and cleared in dismiss, so the listener is only notified
     * while a buff is visible.
     */
    private var showing = false

    private var lightImage: ImageView? = null
    private var buffImage: ImageView? = null

    private var animator: ObjectAnimator? = null

    // Hides the buff again after it has been shown for a while
    private val hideRunnable = Runnable {
        dismiss()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun playAnimate() {
        lightImage?.setVisible(true)
        rootView?.setVisible(true)

        // The running animator is cancelled before a new one replaces it, so two animators never
        // rotate the same view at once.
        animator?.run {
            if (isRunning) {
                cancel()
            }
        }

        animator = ObjectAnimator.ofFloat(lightImage, "rotation", 0f, 360f).setDuration(3000)
            .apply {
                // A repeatCount of -1 makes the animator repeat without end, turning once every
                // 3000 ms until dismiss or the next playAnimate cancels it.
                repeatCount = -1
            }

        animator?.start()
    }

    fun setListener(listener: DollSelectListener?) {
        this.listener = listener
    }

    fun initBuffAndShow(buff: Int) {
        // A ViewStub can only be inflated once, so later calls reuse the stored rootView and child
        // views.
        if (rootView == null) {
            rootView = stubView.inflate()?.apply {
                setVisible(false)
            }

            lightImage = rootView?.findViewById(R.id.doll_buff_light)
            buffImage = rootView?.findViewById(R.id.doll_buff)
        }

        // A buff still on screen is reported as finished before the new one overwrites buffType.
        if (showing) {
            listener?.onItemSelected(buffType)
        }

        var isVisible = false

        when (buff) {
            GameDoll.Present.BUFF_TYPE_FAST -> {
                buffImage?.setImageResource(R.drawable.ic_doll_buff_fast)
                playAnimate()
                isVisible = true
            }
            GameDoll.Present.BUFF_TYPE_DOUBLE -> {
                buffImage?.setImageResource(R.drawable.ic_doll_buff_double)
                playAnimate()
                isVisible = true
            }
            GameDoll.Present.BUFF_TYPE_SLOW -> {
                buffImage?.setImageResource(R.drawable.ic_doll_buff_slow)
                playAnimate()
                isVisible = true
            }
            // The bomb shows only its icon: the light is hidden and no rotation animator is
            // started.
            GameDoll.Present.BUFF_TYPE_BOMP -> {
                rootView?.setVisible(true)
                lightImage?.setVisible(false)
                buffImage?.setImageResource(R.drawable.ic_doll_buff_bomb)
                isVisible = true
            }
        }

        if (isVisible) {
            showing = true
            buffType = buff
            // Cancelling first restarts the 1500 ms timer on every new buff; for example, a buff
            // at 0 ms followed by another at 1000 ms hides at 2500 ms.
            MainHandler.cancel(hideRunnable)
            MainHandler.scheduleDelayed(1500, hideRunnable)
        }
    }

    private fun dismiss() {
        if (showing) {
            listener?.onItemSelected(buffType)
        }
        showing = false
        rootView?.visibility = View.GONE

        animator?.run {
            if (isRunning) {
                cancel()
            }
        }
    }

}
