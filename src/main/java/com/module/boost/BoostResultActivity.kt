/*
 * Shows the outcome of a phone speed-up run from the intent extras "app_count" and "side", and
 * offers four follow-up entries. initView, run from onCreate after the layout is set, fills the
 * tip texts, may show an interstitial ad and sets up a game-value presenter whose callbacks share
 * state. In that presenter, onResult caches the latest result, updateFlag passes it on to
 * gameFinished to start a charge game, and onFinished shows a gold reward dialog. When "side" is
 * true, the back paths and the entry clicks open the main screen first, and each entry's own
 * action runs 1500 ms later.
 */
package com.module.boost

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.AdSwitch
import com.lanvelia.ad.AdSwitch2
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.balance.BalanceManager
import com.lanvelia.event.CoinEvent
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.lanvelia.view.NormalGoldRewardDialog
import com.lanvelia.view.StatusBarSpaceView
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.EventBusUtil

import org.json.JSONObject

class BoostResultActivity : BasicActivity(), View.OnClickListener {

    private var mGvPresenter: GVPresenter? = null
    /**
     * Written only by the presenter's onResult and read by gameFinished, so a charge game can
     * start only after a result has arrived.
     */
    private var mGameValueResult: GameValueResult? = null
    /**
     * Taken from the "side" intent extra and decides whether leaving this screen routes to the
     * main screen.
     */
    private var isSide = false
    //游戏接入-游戏结束
    private fun gameFinished(playAdSuccess: Boolean) {
        val gameCharge = mGameValueResult?.data?.extensions?.gameCharge
        if (gameCharge != null) {

            //普通的游戏开始
            if (gameCharge != null && gameCharge.commonAwards?.getOrNull(0) != null) {
                val extra = JSONObject()
                extra.put("exchange", 1)
                if (playAdSuccess.not()){
                    extra.put("noVideo", "1")
                }
                mGvPresenter?.onGameStart(GameTypes.chargeType, extra.toString())
            }
        }
    }

    /**
     * The main-screen route is requested before super finishes this screen, as in the back-button
     * branch of onClick.
     */
    override fun onBackClick() {
        if (isSide){
            ARouterHelper.navigate("/main/main/MainActivity")
        }
        super.onBackClick()
    }

    private fun initView() {
        isSide = intent.getBooleanExtra("side", false)
        val topStatusHeightLayoutParams =
            findViewById<StatusBarSpaceView>(R.id.topStatusHeightView)
                .layoutParams
        //去除状态栏，无异形屏的高度
        topStatusHeightLayoutParams.height = ScreenUtil.getStatusBarHeight()
        findViewById<StatusBarSpaceView>(R.id.topStatusHeightView)
            .layoutParams = topStatusHeightLayoutParams

        // The adapter calls back into this activity, so the presenter shares mGameValueResult with
        // gameFinished.
        mGvPresenter = GVPresenter(object : GVViewAdapter() {
            override fun onResult(gameCode: String, result: GameValueResult) {
                super.onResult(gameCode, result)
                mGameValueResult = result
            }

            override fun onFinished(gameCode: String, result: GameValueResult) {
                super.onFinished(gameCode, result)
                val awardData = result.data?.awards?.getOrNull(0)
                // A missing award or amount counts as 0.0, and then no dialog appears.
                val amount = awardData?.amount?.toDouble() ?: 0.0
                //领取成功，显示弹窗
                if (amount > 0) {
                    // A missing balance entry falls back to 0. BalanceManager is refreshed before
                    // the dialog opens.
                    val balance = result.data?.balances?.getOrNull(0)?.let { it.amount!! } ?: 0
                    BalanceManager.updateBalances()
                    NormalGoldRewardDialog.Builder(this@BoostResultActivity)
                        .setGoldNums(amount.toInt())
                        .setCurrentAmount(balance)
                        .build().show()
                }
            }
            override fun updateFlag(gameCode: String, isNormalStartGame: Boolean) {
                super.updateFlag(gameCode, isNormalStartGame)
                // The flag passed in here becomes playAdSuccess, so false adds noVideo to the
                // start request.
                gameFinished(isNormalStartGame)
            }
        }, this)

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.item_0).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.item_1).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.item_2).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.item_3).setOnClickListener(this)

        val appCount = intent.getIntExtra("app_count", 0)
        // With zero apps, only the "no optimization needed" texts are shown and the interstitial
        // is skipped. Any other count is put into the tip text and triggers the ad.
        if (appCount == 0) {
            findViewById<TextView>(R.id.boost_tips).text = "您的手机健步如飞"
            findViewById<TextView>(R.id.boost_tips2).text = "手机暂不需要优化"
        } else {
            findViewById<TextView>(R.id.boost_tips).text = "已经加速${appCount}款应用"
            findViewById<TextView>(R.id.boost_tips2).text = "手机速度快多了"
            showInterstitialAd()
        }

        // The follow-up list is visible only when the task switch is on.
        findViewById<ScrollView>(R.id.result_list).setVisible(AdSwitch2.getSwitch(AdSwitch.TASK_SWITCH))

        StatReporter.getInstance().onEventWithParams(
            "手机加速_完成_展示", "", StatParam("source", "省电")
        )
    }

    /**
     * Each branch ends with finish(). In side mode the target action is scheduled on the main
     * handler after the main-screen route, so it runs after this screen has been asked to close.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.back)) {
            if (isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
            }
            finish()
        } else if (v == findViewById<ConstraintLayout>(R.id.item_0)) {
            if (isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
                // The 1500 ms delay puts the match screen request after the main-screen
                // navigation. The same pattern repeats in the three branches below.
                MainHandler.scheduleDelayed(1500){
                    ARouterHelper.navigate("/match/match/JoinMatchActivity")
                }
            }else{
                ARouterHelper.navigate("/match/match/JoinMatchActivity")
            }
            finish()
        } else if (v == findViewById<ConstraintLayout>(R.id.item_1)) {
            if (isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500){
                    ARouterHelper.navigateWithString("/lotteryticket/lotteryticket/LotteryTicketActivity", "from", "result")
                }
            }else{
                ARouterHelper.navigateWithString("/lotteryticket/lotteryticket/LotteryTicketActivity", "from", "result")
            }
            finish()
        }else if (v == findViewById<ConstraintLayout>(R.id.item_2)) {
            if (isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500){
                    // Posts CoinEvent(2) on the event bus instead of navigating, so some other
                    // subscriber decides what happens next.
                    EventBusUtil.post(CoinEvent(2))
                }
            }else{
                EventBusUtil.post(CoinEvent(2))
            }
            finish()
        }else if (v == findViewById<ConstraintLayout>(R.id.item_3)) {
            if (isSide){
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500){
                    EventBusUtil.post(CoinEvent(3))
                }
            }else{
                EventBusUtil.post(CoinEvent(3))
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initView, because initView looks up every view by id in this
        // layout.
        setContentView(R.layout.activity_boost_result)
        initView()
    }

    private fun showInterstitialAd() {
        // The ad id comes from the boost position and key, and the result is passed straight to
        // AdManager.showAd.
        val adId = AdIdManager.getAdId(ShellPosition.BOOST, AdKey.DONGJIE, ShellAdListener.instance)
        AdManager.showAd(this, adId,
            object : AdListener {
                override fun onAdShow(adCode: String, ad: Ad) {

                }

                override fun onAdShowFailure(adCode: String, ad: Ad) {

                }

                override fun onAdClicked(adCode: String, ad: Ad) {

                }

                override fun onAdClosed(adCode: String, isRewarded: Boolean, ad: Ad) {

                }

                override fun onAdRewarded(adCode: String, ad: Ad) {

                }

                override fun onNative(adCode: String, adView: View, ad: Ad) {

                }
            })
    }

    companion object {
    }
}
