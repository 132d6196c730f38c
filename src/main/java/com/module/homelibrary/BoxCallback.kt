/*
 * Handles a box-open request from the box task helper by logging a click stat and showing a reward
 * ad through the random coin helper. On either ad outcome it runs the caller's callback and
 * reports the result to the fragment's presenter under the open-box game type. The box index and
 * presenter are read from the fragment at the moment each is used.
 */
package com.module.homelibrary

import androidx.fragment.app.FragmentActivity
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.data.GoldStatusData
import com.lanvelia.event.callback.EventCallback
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.BoxTaskHelper
import com.lanvelia.task.RandomCoinTaskHelper
import com.module.gamevaluelibrary.GameTypes

class BoxCallback(
        private val activity: FragmentActivity,
        private val fragment: HomeStepFragment
) : BoxTaskHelper.OnBoxCallback {
    /**
     * The box is opened through the reward video flow. onCallback runs on both outcomes, then the
     * award is reported with status 0 on success and 1 on failure.
     */
    override fun onBoxOpen(eventCallback: EventCallback?) {
        // The box index is read when the tap happens, so the stat records whatever index the
        // fragment holds at that moment.
        StatReporter.getInstance().onEventWithParams("宝箱_可打开宝箱_点击", "30045", StatParam("event_info", fragment.boxIndex.toString()))

        val statusData = GoldStatusData()
        // The status data carries the ad id looked up for the box position and this key into
        // showAd.
        statusData.before = AdIdManager.getAdId(ShellPosition.BAOXIANG, AdKey.TANKUANGQIAN)
        // showAd reports one Boolean, and this function object sends true to the success branch
        // and false to the fail branch.
        RandomCoinTaskHelper.showAd(activity, statusData, object : (Boolean) -> Unit {
            override fun invoke(rewarded: Boolean) = if (rewarded) onRewardSuccess() else onRewardFail()

            fun onRewardSuccess() {
                eventCallback?.onCallback()
                fragment.presenter?.onAdState(GameTypes.openboxType, 0, "rvideo")
            }

            fun onRewardFail() {
                eventCallback?.onCallback()
                fragment.presenter?.onAdState(GameTypes.openboxType, 1, "rvideo")
            }
        })
    }
}
