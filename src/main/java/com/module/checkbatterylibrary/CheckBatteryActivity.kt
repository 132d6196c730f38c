/*
 * Runs a battery-check screen that hosts CheckBatteryFragment and links a reward video to a charge
 * game run through GVPresenter. A back press while the fragment is not animating first calls
 * showVideoAd, which starts the game and plays the video, then reports the video outcome with
 * onAdState. Presenter callbacks drive the rest: onResult stores the start result, updateFlag
 * leads to exchangeCoins, which requests the game finish only if that stored result holds a charge
 * award, and onFinished shows a gold dialog or closes the screen.
 */
package com.module.checkbatterylibrary

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceManager
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.LogUtil
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import org.json.JSONObject

/**
 * Callers open this activity by this exact route string, so the string must match theirs.
 */
@Route(path = "/checkbatteryLibaray/checkbatteryLibaray/CheckBatteryActivity")
class CheckBatteryActivity : BasicActivity() {

    /**
     * Created in initView; onBackClick throws if this is still null, so a back press relies on
     * onCreate having run.
     */
    private var checkBatteryFragment: CheckBatteryFragment? = null
    private var gvPresenter: GVPresenter? = null
    /**
     * Set once the video has been offered, so a later back press goes to the default back
     * handling.
     */
    private var rewardPrompted = false
    /**
     * Written by onResult after onGameStart; exchangeCoins reads it, and it stays null if no start
     * result ever arrived.
     */
    private var gameValueResult: GameValueResult? = null
    override fun onBackClick() {
        // While the fragment reports an animation playing, back closes the screen at once with no
        // reward offer.
        if (checkBatteryFragment?.playingAnimate ?: throw NullPointerException()) {
            finish()
            return
        }
        // First back press offers the reward video, the next one leaves
        if (!rewardPrompted) {
            showVideoAd()
            rewardPrompted = true
        } else {
            super.onBackClick()
        }
    }

    private fun initView() {
        checkBatteryFragment = CheckBatteryFragment()
        supportFragmentManager.beginTransaction().replace(R.id.content, checkBatteryFragment!!).commit()

        gvPresenter = GVPresenter(object : GVViewAdapter() {
            override fun onResult(gameCode: String, gameValueResult: GameValueResult) {
                super.onResult(gameCode, gameValueResult)
                this@CheckBatteryActivity.gameValueResult = gameValueResult
                LogUtil.d(logTag, "onGameStartSuccess")
            }

            override fun onFinished(gameCode: String, gameValueResult: GameValueResult) {
                super.onFinished(gameCode, gameValueResult)
                LogUtil.d(logTag, "onGameFinishSuccess:$gameValueResult")
                // Uses the first award's amount, or 0.0 when data, awards or the amount is
                // missing; an amount of 30 gives 30.0, and the dialog shows 30 gold.
                val amount = gameValueResult.data?.awards?.getOrNull(0)?.amount?.toDouble() ?: 0.0

                if (amount > 0) {
                    // Uses the first balance entry's amount, or 0 when there are no balances.
                    val balance = gameValueResult.data?.balances?.getOrNull(0)?.let { it.amount!! } ?: 0

                    BalanceManager.updateBalances()
                    val builder = NormalGoldRewardDialog.Builder(this@CheckBatteryActivity)
                    builder.setGoldNums(amount.toInt())
                    builder.setCurrentAmount(balance)
                    builder.setListener(object : NormalGoldRewardDialog.OnNormalGoldRewardDialogListener {
                        override fun onDoubleClick(dialog: NormalGoldRewardDialog) {
                            LogUtil.d(logTag, "onDoubleClick")
                        }

                        // Any close of the dialog also closes the activity, while the double click
                        // only logs.
                        override fun onDialogClose(close: Boolean, type: DialogAction) {
                            LogUtil.d(logTag, "onNormalClick")
                            this@CheckBatteryActivity.finish()
                        }
                    })
                    val dialog = builder.build()
                    dialog.show()

                } else {
                    // With no positive award, the screen closes without a dialog.
                    this@CheckBatteryActivity.finish()
                }
            }

            override fun saveFlag(gameCode: String?, z: Boolean) {
                super.saveFlag(gameCode, z)
                this@CheckBatteryActivity.finish()
            }

            override fun onReward(gameCode: String, errorCode: Int?, message: String?) {
                super.onReward(gameCode, errorCode, message)
                LogUtil.d(logTag, "onGameFinishFailure")
                this@CheckBatteryActivity.finish()
            }

            override fun updateFlag(gameCode: String, z: Boolean) {
                super.updateFlag(gameCode, z)
                // The flag only reaches exchangeCoins, which adds noVideo to the finish request
                // when it is false.
                exchangeCoins(z)
            }
        }, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_battery)

        initView()
    }

    private fun showVideoAd() {
        val jsonObject = JSONObject()
        // The start payload is {"code":"normal"}.
        jsonObject.put("code", "normal")
        // The game starts before the video so that onResult can store the result that
        // exchangeCoins later reads.
        gvPresenter?.onGameStart(GameTypes.chargeType, jsonObject.toString())

        // Picks the ad id for the check-battery position and the TANKUANGQIAN key.
        val shellPosition = AdIdManager.getAdId(ShellPosition.CHECK_BATTERY, AdKey.TANKUANGQIAN)
        RewardVideoHelper().showRewardVideoAd(this, shellPosition) { isFinish ->
            gvPresenter?.onAdState(GameTypes.chargeType, if (isFinish) 1 else 0, "rvideo")
            LogUtil.d(logTag, "showRewardVideoAd:$isFinish")
        }
    }

    private fun exchangeCoins(z: Boolean) {
        val gameCharge = gameValueResult?.data?.extensions?.gameCharge
        // Without a start result that carries a first common award, onGameFinish is never called and
        // the activity stays open.
        if (gameCharge != null && gameCharge.commonAwards?.getOrNull(0) != null) {
            val json = JSONObject()
            // With z false the finish payload becomes {"exchange":1,"noVideo":"1"}, and with z
            // true it is {"exchange":1}.
            json.put("exchange", 1)
            if (!z) {
                json.put("noVideo", "1")
            }
            gvPresenter?.onGameFinish(GameTypes.chargeType, json.toString())
        }
    }
}
