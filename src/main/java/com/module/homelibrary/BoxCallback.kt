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
import com.lanvelia.task.VideoRewardListener
import com.module.gamevaluelibrary.GameUserHelper

class BoxCallback(
        private val activity: FragmentActivity,
        private val fragment: HomeStepFragment
) : BoxTaskHelper.OnBoxCallback {
    /**
     * The box is opened through the reward video flow. onDone runs on both outcomes, then the
     * award is reported with status 0 on success and 1 on failure.
     */
    override fun onBoxCallback(eventCallback: EventCallback) {
        StatReporter.getInstance().onEventWithParams("宝箱_可打开宝箱_点击", "30045", StatParam("event_info", fragment.boxIndex.toString()))

        val statusData = GoldStatusData()
        statusData.before = AdIdManager.getAdId(ShellPosition.BAOXIANG, AdKey.TANKUANGQIAN)
        RandomCoinTaskHelper.show(activity, statusData, object : VideoRewardListener {
            override fun onRewardSuccess() {
                eventCallback.onDone()
                fragment.presenter?.onGameAward(GameUserHelper.getOpenboxType(), 0, "rvideo")
            }

            override fun onRewardFail() {
                eventCallback.onDone()
                fragment.presenter?.onGameAward(GameUserHelper.getOpenboxType(), 1, "rvideo")
            }
        })
    }
}
