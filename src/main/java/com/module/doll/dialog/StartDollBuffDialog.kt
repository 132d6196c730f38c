/*
 * Shows a buff offer as an overlay that is inflated from a ViewStub on first use. initBuffAndShow
 * stores the buff and sets the image and button background for the three known buff types. It then
 * makes the overlay visible and spins the light image without end. The skip and video buttons both
 * hide the overlay and stop the spin. The video button also plays a rewarded video and, only if it
 * was played, passes the stored buff to mBuffListener.
 */
package com.module.doll.dialog

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.utils.setVisible
import com.module.doll.R
import com.module.gamevaluelibrary.data.GameDoll

class StartDollBuffDialog(var stubView: ViewStub, var activity: Activity) : View.OnClickListener {

    private var buffImage: ImageView? = null
    private var videoButton: View? = null
    private var rootView: View? = null
    private var buffLight: ImageView? = null

    private var animator: ObjectAnimator? = null
    private var buff: Int = 0
    var mBuffListener: DollSelectListener? = null

    private fun init() {
        // A ViewStub can be inflated only once, so initBuffAndShow calls this only while rootView
        // is still null.
        rootView = stubView.inflate()
        rootView?.setVisible(false)
        // The root gets this listener too, but its id matches no branch in onClick, so taps on the
        // backdrop do nothing and do not reach views beneath it.
        rootView?.setOnClickListener(this)

        rootView?.findViewById<View>(R.id.doll_buff_skip)?.setOnClickListener(this)
        buffLight = rootView?.findViewById<ImageView>(R.id.doll_buff_light)
        buffImage = rootView?.findViewById<ImageView>(R.id.doll_buff)
        videoButton = rootView?.findViewById(R.id.doll_buff_video)
        videoButton?.setOnClickListener(this)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun playAnimate() {
        rootView?.setVisible(true)

        // Cancelling first stops an earlier infinite animator from rotating the same view
        // alongside the new one.
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        // One full turn every 3000 ms, repeated until dismiss cancels it.
        animator = ObjectAnimator.ofFloat(buffLight, "rotation", 0f, 360f).setDuration(3000)
        animator?.repeatCount = ObjectAnimator.INFINITE
        animator?.start()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.doll_buff_skip -> dismiss()
            v?.id == R.id.doll_buff_video -> {
                dismiss()
                val adRequestPosition = AdIdManager.getAdId(ShellPosition.WAWAJI, AdKey.TANKUANG)
                RewardVideoHelper()
                    .showRewardVideoAd(activity, adRequestPosition) { isPlayed ->
                        if (isPlayed) {
                            // buff is read when the callback runs, not at the click, so a later
                            // initBuffAndShow before the video ends changes what the listener
                            // receives.
                            mBuffListener?.onItemSelected(buff)
                        }
                    }
            }
        }
    }

    fun initBuffAndShow(buff: Int) {
        if (null == rootView) {
            init()
        }
        this.buff = buff
        // A value matching none of the three types keeps the previous image and background and
        // leaves the overlay hidden, though buff is still stored.
        when {
            buff == GameDoll.Present.BUFF_TYPE_FAST -> {
                buffImage?.setImageResource(R.drawable.ic_doll_buff_fast)
                videoButton?.setBackgroundResource(R.drawable.ic_doll_buff_orange_btn)
                playAnimate()
            }
            buff == GameDoll.Present.BUFF_TYPE_DOUBLE -> {
                buffImage?.setImageResource(R.drawable.ic_doll_buff_double)
                videoButton?.setBackgroundResource(R.drawable.ic_doll_buff_orange_btn)
                playAnimate()
            }

            buff == GameDoll.Present.BUFF_TYPE_SLOW -> {
                buffImage?.setImageResource(R.drawable.ic_doll_buff_slow)
                videoButton?.setBackgroundResource(R.drawable.ic_doll_buff_blue_btn)
                playAnimate()
            }
        }
    }


    /**
     * Does nothing before the first initBuffAndShow, because rootView and animator are still null.
     */
    fun dismiss() {
        rootView?.visibility = View.GONE
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
    }

}
