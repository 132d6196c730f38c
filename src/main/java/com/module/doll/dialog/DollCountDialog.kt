/*
 * Shows a popup about the remaining doll-game chances from a ViewStub that is inflated on first
 * show. show(leftTime) fills the tip, skip button and video button according to whether any time
 * is left. Taps on the backdrop or the skip button only hide the popup. The video button hides it
 * too and, when time is left, plays a rewarded video. If that video is rewarded, the code asks
 * presenter to start the doll game with one extra try.
 */
package com.module.doll.dialog

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.utils.setVisible
import com.module.doll.R
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GameTypes
import org.json.JSONObject

class DollCountDialog(var stubView: ViewStub, var activity: Activity) : View.OnClickListener {

    private var rootView: View? = null
    /**
     * Written by show and read in onClick, so the video button only opens an ad when leftTime was
     * positive.
     */
    private var hasLeftTime = false
    private var videoButton: View? = null
    var presenter: GVPresenter? = null

    private fun init() {
        rootView = stubView.inflate()?.apply {
            setVisible(false)
            setOnClickListener(this@DollCountDialog)
            findViewById<View>(R.id.doll_count_skip)?.setOnClickListener(this@DollCountDialog)
        }

        videoButton = rootView?.findViewById<View>(R.id.doll_count_video)
        videoButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if ((v?.id == R.id.doll_count_skip) || v == rootView) {
            dismiss()
        }
        else if (v?.id == R.id.doll_count_video) {
            // The popup is hidden before the ad starts, so it stays closed whether or not the
            // reward is granted.
            dismiss()
            if (hasLeftTime) {
                val adId = AdIdManager.getAdId(
                    ShellPosition.WAWAJI,
                    AdKey.TANKUANGFANBEI
                )
                RewardVideoHelper().showRewardVideoAd(activity, adId) { isRewarded ->
                    if (isRewarded) {
                        val jsonObject = JSONObject().apply {
                            put("dollType", 1)
                            put("addTimes", 1)
                        }
                        // Sends {"dollType":1,"addTimes":1}; if presenter was never set, the
                        // reward has no effect.
                        presenter?.onGameStart(GameTypes.dollType, jsonObject.toString())
                    }
                }
            }
        }
    }

    fun show(leftTime: Int) {
        if (rootView == null) {
            init()
        }

        // A leftTime of 0 or less selects the second tip text, hides skip, shows the confirm label
        // with no icon, and makes the button only close the popup.
        hasLeftTime = leftTime > 0
        rootView?.setVisible(true)
        rootView?.findViewById<TextView>(R.id.doll_count_tip)?.text = if (hasLeftTime) "看视频可额外获取1次机会！" else "请明天再来获取次数吧！"
        rootView?.findViewById<View>(R.id.doll_count_skip)?.setVisible(leftTime > 0)
        rootView?.findViewById<TextView>(R.id.doll_count_video_text)?.run {
            text = if (!hasLeftTime) "好的" else "领取"
            // A drawable id of 0 clears the left icon.
            setCompoundDrawablesWithIntrinsicBounds(if (hasLeftTime) R.drawable.ic_doll_video else 0, 0, 0, 0)
        }
    }

    private fun dismiss() {
        rootView?.run {
            setVisible(false)
        }
    }

}
