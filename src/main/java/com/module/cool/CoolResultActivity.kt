/*
 * Shows the result screen after a cooling action, with four tiles that lead to other screens and
 * an interstitial ad when a temperature drop was reported. onCreate inflates the layout and then
 * initView reads the "side" and "cool_temperature" intent extras, wires click handling and builds
 * a GVPresenter. The presenter's adapter stores the latest result, shows a gold reward dialog when
 * a game finishes, and on a flag update starts a charge game through gameFinished. When isSide is
 * true, back and tile clicks first route to the main activity and run the tile's own action 1500
 * ms later.
 */
package com.module.cool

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
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.MainHandler
import com.lanvelia.utils.setVisible
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.boost.R
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.EventBusUtil
import org.json.JSONObject
import android.os.Bundle

class CoolResultActivity : BasicActivity(), View.OnClickListener {

    var mGvPresenter: GVPresenter? = null
    /**
     * Written only by the presenter's onResult callback and read by gameFinished; while it is
     * still null, gameFinished starts nothing.
     */
    var mGameValueResult: GameValueResult? = null

    companion object

    /**
     * Starts a charge game only when the stored result has a non-null first common award. Example:
     * playAdSuccess true sends {"exchange":1}, while false sends {"exchange":1,"noVideo":"1"}.
     */
    private fun gameFinished(playAdSuccess: Boolean) {
        val gameCharge = mGameValueResult?.data?.extensions?.gameCharge
        val commonAwards = gameCharge?.commonAwards
        if (commonAwards?.firstOrNull() != null) {
            val extInfo = JSONObject()
            extInfo.put("exchange", 1)
            if (!playAdSuccess) {
                extInfo.put("noVideo", "1")
            }
            mGvPresenter?.onGameStart(GameTypes.chargeType, extInfo.toString())
        }
    }

    override fun onBackClick() {
        // In side mode the main activity is opened before the default back handling closes this
        // screen.
        if (isSide) {
            ARouterHelper.navigate("/main/main/MainActivity")
        }
        super.onBackClick()
    }

    /**
     * Set once in initView from the "side" extra, defaulting to false, and read by the back and
     * tile handlers.
     */
    var isSide = false

    private fun initView() {
        isSide = intent.getBooleanExtra("side", false)
        if (isSide) {
            val title = findViewById<TextView>(R.id.cool_title)
            title.text = "一键省电"
        }

        // The adapter's callbacks are the only place the stored result is updated and gameFinished
        // is triggered.
        mGvPresenter = GVPresenter(object : GVViewAdapter() {
            override fun onResult(gameCode: String, result: GameValueResult) {
                super.onResult(gameCode, result)
                mGameValueResult = result
            }

            override fun onFinished(gameCode: String, result: GameValueResult) {
                super.onFinished(gameCode, result)
                // Takes the first award's amount as a Double, or 0.0 when awards are null or
                // empty. Example: an amount of 50 gives 50.0, so a dialog showing 50 gold appears.
                val count = result.data?.awards?.takeIf { it.isNotEmpty() }?.get(0)?.amount?.toDouble() ?: 0.0
                if (count > 0) {
                    // Falls back to 0 when balances are null or empty; the balance refresh below
                    // runs before the dialog is shown.
                    val totalCount = result.data?.balances?.getOrNull(0)?.let { it.amount!! } ?: 0
                    BalanceManager.updateBalances()

                    val builder = NormalGoldRewardDialog.Builder(this@CoolResultActivity)
                    builder.setGoldNums(count.toInt())
                    builder.setCurrentAmount(totalCount)
                    builder.build().show()
                }
            }

            override fun updateFlag(gameCode: String, flag: Boolean) {
                super.updateFlag(gameCode, flag)
                // The flag is passed on as playAdSuccess, so false adds the noVideo marker to the
                // charge request.
                gameFinished(flag)
            }
        }, this)

        val backIv = findViewById<ImageView>(R.id.back)
        backIv.setOnClickListener(this)

        val item0 = findViewById<ConstraintLayout>(R.id.item_0)
        item0.setOnClickListener(this)

        val item1 = findViewById<ConstraintLayout>(R.id.item_1)
        item1.setOnClickListener(this)

        val item2 = findViewById<ConstraintLayout>(R.id.item_2)
        item2.setOnClickListener(this)

        val item3 = findViewById<ConstraintLayout>(R.id.item_3)
        item3.setOnClickListener(this)

        // A missing extra reads as 0 and shows the waiting tip with no ad. A value such as 5 puts
        // 5°C into the tip and also shows the interstitial.
        val intExtra = intent.getIntExtra("cool_temperature", 0)
        if (intExtra == 0) {
            findViewById<TextView>(R.id.cool_tips).text = "温度持下降中 稍后再来"
        } else {
            findViewById<TextView>(R.id.cool_tips).text = "已优化 温度下降${intExtra}°C"

            showInterstitialAd() //插屏广告
        }

        val resultList = findViewById<ScrollView>(R.id.result_list)

        // The task list is shown only while the switch for TASK_SWITCH is on.
        resultList.setVisible(AdSwitch2.getSwitch(AdSwitch.TASK_SWITCH))

        StatReporter.getInstance().onEventWithParams("手机降温_完成_展示", "", StatParam("source", "省电"))
    }

    override fun onClick(v: View?) {

        // The clicked view is matched against views looked up again by id; every branch ends by
        // finishing this activity.
        if (v == findViewById<ImageView>(R.id.back)) {
            if (isSide) {
                ARouterHelper.navigate("/main/main/MainActivity")
                finish()
            } else {
                finish()
            }
        } else if (v == findViewById<ConstraintLayout>(R.id.item_0)) {
            // In side mode the main activity opens first and the target screen opens 1500 ms
            // later, after this activity has already finished below.
            if (isSide) {
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500L) {
                    ARouterHelper.navigate("/match/match/JoinMatchActivity")
                }
            } else {
                ARouterHelper.navigate("/match/match/JoinMatchActivity")
            }

            finish()

        } else if (v == findViewById<ConstraintLayout>(R.id.item_1)) {
            if (isSide) {//彩票
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500) {
                    ARouterHelper.navigateWithString(
                        "/lotteryticket/lotteryticket/LotteryTicketActivity", "from", "result"
                    )
                }
            } else {
                ARouterHelper.navigateWithString(
                    "/lotteryticket/lotteryticket/LotteryTicketActivity", "from", "result"
                )
            }

            finish()
        } else if (v == findViewById<ConstraintLayout>(R.id.item_2)) {
            // The last two tiles post CoinEvent with 2 or 3 instead of navigating, so the result
            // depends on whichever subscriber handles that event.
            if (isSide) {
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500) {
                    EventBusUtil.post(CoinEvent(2))
                }
            } else {
                EventBusUtil.post(CoinEvent(2))
            }

            finish()
        } else if (v == findViewById<ConstraintLayout>(R.id.item_3)) {
            if (isSide) {
                ARouterHelper.navigate("/main/main/MainActivity")
                MainHandler.scheduleDelayed(1500) {
                    EventBusUtil.post(CoinEvent(3))
                }
            } else {
                EventBusUtil.post(CoinEvent(3))
            }

            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up its views by id.
        setContentView(R.layout.activity_cool_result)

        initView()
    }

    private fun showInterstitialAd() {
        // The ad id comes from the COLL position and TANKUANGHOU key. Every listener callback is
        // empty, so this screen does not react to whether the ad shows, fails or is closed.
        AdManager.showAd(
            this, AdIdManager.getAdId(
                ShellPosition.COLL, AdKey.TANKUANGHOU,
                ShellAdListener.instance
            ), object : AdListener {
                override fun onNative(adId: String?, nativeAdView: View?, adInfo: Ad?) {

                }

                override fun onAdClosed(adId: String?, isCompleted: Boolean, adInfo: Ad?) {

                }

                override fun onAdShow(adId: String?, adInfo: Ad?) {

                }

                override fun onAdClicked(adId: String?, adInfo: Ad?) {

                }

                override fun onAdShowFailure(adId: String?, adInfo: Ad?) {
                }

                override fun onAdRewarded(adId: String?, adInfo: Ad?) {
                }
            }
        )
    }

}
