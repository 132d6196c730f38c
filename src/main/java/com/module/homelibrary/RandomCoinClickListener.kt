/*
 * Handles a tap on the random coin. Users who are not logged in are sent to the login screen.
 * Otherwise the tap is counted and logged per day, and then either the random award game starts
 * directly or, when the ads video flag is 1, a reward tips dialog is shown. That dialog's action
 * plays a reward ad and reports its outcome. A busy flag on the fragment blocks re-entry, and this
 * listener only ever sets it to true.
 */
package com.module.homelibrary

import android.view.View
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.data.GoldStatusData
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.DateUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.reward.RewardTipsDialog
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.AwardData
import com.module.library.arounter.ARouterHelper
import org.json.JSONObject

/**
 * 目前是随机金币的点击事件
 */
class RandomCoinClickListener(private val fragment: HomeStepFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Nothing happens if the fragment is not attached to an activity.
        val activity = fragment.activity ?: return
        if (AccountManager.isLoggedIn().not()) {
            ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
            return
        }
        fragment.randomCoinView = view
        // The key joins the formatted date with a suffix, so the tally starts again whenever the
        // formatted date changes.
        val today = DateUtil.format(System.currentTimeMillis())
        //点击计数
        val clickCountKey = "${today}_randomCoin"
        // The first tap of a day reads the default 1, logs 1 and stores 2. The next tap logs 2 and
        // stores 3.
        var clickCount = SpManager.getInstance().getInt(clickCountKey, 1)
        StatReporter.getInstance()
                .onEventWithParams("随机金币_点击", "30076",
                        StatParam("event_info", clickCount))
        SpManager.getInstance().putInt(clickCountKey, ++clickCount)

        // Counting and logging come before this check, so taps made while busy are still counted.
        if (fragment.isRandomCoinBusy) return
        fragment.isRandomCoinBusy = true

        val adsControl = fragment.adsControl
        if (adsControl?.video != 1) {
            val params = JSONObject()
            // Expects the reward view's tag to read as an integer string.
            params.put("rewardId", fragment.rewardView?.tag.toString().toInt())
            fragment.presenter?.onGameStart(GameTypes.randomAwardType,
                    params.toString())
        } else {
            // The tapped view must carry AwardData under tag_star_data. Its amount, or 0 when
            // null, is shown in the tips dialog.
            val data = view?.getTag(R.id.tag_star_data) as AwardData
            RewardTipsDialog(data.amount?.toInt() ?: 0, {
                // Only the first ad outcome reaches the presenter, even if the callback fires more
                // than once.
                var needInvoke = true
                val statusData = GoldStatusData()
                statusData.before = AdIdManager.getAdId(ShellPosition.SUIJI, AdKey.TANKUANGQIAN)
                RandomCoinTaskHelper.showAd(activity, statusData, object : (Boolean) -> Unit {
                    override fun invoke(rewarded: Boolean) = if (rewarded) onRewardSuccess() else onRewardFail()

                    fun onRewardSuccess() {
                        if (needInvoke.not()) return
                        needInvoke = false
                        // Status 0 marks a rewarded ad, and status 1 marks a failed one.
                        fragment.presenter?.onAdState(GameTypes.randomAwardType, 0, "rvideo")
                    }

                    fun onRewardFail() {
                        if (needInvoke.not()) return
                        needInvoke = false
                        fragment.presenter?.onAdState(GameTypes.randomAwardType, 1, "rvideo")

                    }

                })
            }).show(fragment.childFragmentManager, null)
        }
    }

}
