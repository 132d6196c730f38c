/*
 * Shows a charge tip dialog whose layout and right-button action depend on type: 0 and 1 open a
 * route, and 2 starts a game-value flow through GVPresenter that can end in a gold reward dialog.
 * For type 2 the presenter reports back through a GVViewAdapter. onStarted at once finishes the
 * charge game. When the first award is above zero, onFinished refreshes balances, builds a
 * ReportReturn from the award and its extra data, and calls showRewardDialog. That reward dialog
 * can then double the award through DoubleRewardManager and update its own figures.
 */
package com.module.chargelibrary.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.google.gson.JsonObject
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.ReportResult
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.task.DoubleRewardManager
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.chargelibrary.R
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.arounter.ARouterHelper

class ChargeTipDialog(
        val fragment: BasicFragment,
        val activity: FragmentActivity,
        val type: Int
) : Dialog(activity, R.style.money_sdk_custom_dialog) {

    /**
     * Type 0 inflates the full layout, 1 the low one, and any other value, including 2, the normal
     * one; the view is inflated once and reused by setPercent.
     */
    private val contentView: View = LayoutInflater.from(activity).inflate(
            if (type == 0) {
                R.layout.charge_tip_full_dialog
            } else if (type == 1) {
                R.layout.charge_tip_low_dialog
            } else {
                R.layout.charge_tip_normal_dialog
            }, null, false)


    /**
     * goldNums is truncated by toInt, so 12.7 shows as 12; userTotalCoins becomes the shown
     * balance, while the amounts in reportReturn are what a double adds to.
     */
    private fun showRewardDialog(goldNums: Double, userTotalCoins: Int, reportReturn: ReportReturn) {
        val dialogBuilder = NormalGoldRewardDialog.Builder(activity)
        dialogBuilder.setListener(object : NormalGoldRewardDialog.OnNormalGoldRewardDialogListener {
            override fun onDoubleClick(dialog: NormalGoldRewardDialog) {
                DoubleRewardManager.doubleByAmount(activity, AdIdManager.getAdId(ShellPosition.CHONGDIAN_TIP), object : DoubleRewardManager.DoubleRewardListener {
                    override fun onDoubleResult(doubleTask: Task, result: ReportResult?) {
                        LogUtil.i("Dialog", "通用奖励弹窗 | 翻倍完成 | 数值")
                        // A null result or missing data counts as 0, leaving the figures
                        // unchanged. With awardAmount 50, currentAmount 1050 and a double of 50,
                        // the dialog shows 100 and 1100.
                        val awardAmount = result?.data?.awardAmount ?: 0
                        dialog.setRewardCoins(reportReturn.awardAmount + awardAmount)
                        dialog.setCurrentAmount(reportReturn.currentAmount + awardAmount)
                        dialog.onDoubleClickFinish()
                        BalanceManager.updateBalances()
                    }
                })

            }

            override fun onDialogClose(isDouble: Boolean, dialogAction: DialogAction) {

            }
        })
        dialogBuilder.setGoldNums(goldNums.toInt())
        dialogBuilder.setPower(reportReturn.power)
        dialogBuilder.setShowDouble(reportReturn.canDouble)
        dialogBuilder.setCurrentAmount(userTotalCoins)
        dialogBuilder.setExtraAmount(reportReturn.amountExtra)
        val rewardDialog = dialogBuilder.build()
        rewardDialog.show()
    }

    /**
     * Set only for type 2; for other types every presenter call is skipped by the safe call.
     */
    private var presenter: GVPresenter? = null

    init {
        // Only type 2 can be closed by back or by an outside touch; types 0 and 1 close only
        // through their buttons.
        setCancelable(type == 2)
        setCanceledOnTouchOutside(type == 2)
        setContentView(contentView)
        if (type == 2) {
            //类型 2 时通过 GVPresenter 发放游戏奖励
            presenter = GVPresenter(object : GVViewAdapter() {
                // Once the double is granted, the charge game is finished with the payload
                // {"code":"custom"}.
                override fun onStarted(gameCode: String, mGameValueResult: GameValueResult) {
                    super.onStarted(gameCode, mGameValueResult)
                    this@ChargeTipDialog.presenter?.onGameFinish(
                            GameTypes.chargeType, JsonObject().apply {
                        addProperty("code", "custom")
                    }.toString())
                }

                override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
                    super.onFinished(gameCode, mGameValueResult)

                    LogUtil.d("ChargeFragment", "mGameValueResult：" + mGameValueResult.data?.extensions?.gameCharge)

                    val awards = mGameValueResult.data?.awards
                    // An empty awards list and a null one both leave award null, which makes
                    // amountNum 0.0 and skips the reward dialog.
                    val award = if (awards?.isEmpty() == true) null else awards?.get(0)

                    val amountNum: Double = award?.amount?.toDouble() ?: 0.0
                    LogUtil.i("ChargeFragment", "award:$amountNum")
                    if (amountNum > 0) {
                        // The refreshed balance is observed with fragment as owner, and a reward
                        // dialog is built from each summary it delivers.
                        BalanceManager.updateBalances().observe(fragment, Observer { balanceSummary ->
                            val reportReturn = ReportReturn()
                            val awards = mGameValueResult.data?.awards
                            val amount: Float? = awards?.get(0)!!.amount
                            val awardAmount = amount?.toInt()
                            var canDouble = false
                            var power = 0
                            // currentAmount adds the award to currentGold, so an award of 50 with
                            // 1000 gold gives 1050; a double is later added on top of this.
                            reportReturn.awardAmount = awardAmount!!
                            reportReturn.currentAmount = awardAmount + BalanceManager.currentGold()
                            val awardExtra = mGameValueResult.data?.awardExtra
                            awardExtra?.let {
                                // This type is the award extra's kind and shadows the dialog's
                                // type: 1 allows doubling, 2 copies amountExtra, and power is
                                // copied for any kind.
                                val type = awardExtra!!.type
                                canDouble = type == 1
                                power = awardExtra.power
                                if (type == 2) {
                                    reportReturn.amountExtra = awardExtra.amountExtra
                                }
                                reportReturn.canDouble = canDouble
                                reportReturn.power = power
                            }
                            showRewardDialog(amountNum, balanceSummary.gold, reportReturn)

                        })
                    }
                }

                override fun onReward(gameCode: String, rewards: Int?, message: String?) {
                    super.onReward(gameCode, rewards, message)
                    // Only a fixed toast is shown; the rewards and message arguments are not read.
                    ToastUtil.show(activity, "今天已达到上限")
                }
            }, context as? LifecycleOwner)
        }
        window?.setGravity(Gravity.CENTER)
        // The window is 75% of the screen width, so a 1080 px screen gives 810 px.
        window?.attributes?.width = (ScreenUtil.getScreenWidth() * .75).toInt()
        contentView.findViewById<View>(R.id.charge_dialog_btn_left).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.charge_dialog_btn_right).setOnClickListener {
            // Dismiss runs before every branch, so the tip closes whatever its type; a type
            // outside 0 to 2 only closes it.
            dismiss()
            if (type == 0) {
                ARouterHelper.navigate("/cool/CoolActivity")
            } else if (type == 1) {
                ARouterHelper.navigate("/boost/BoostActivity")
            } else if (type == 2) {
                presenter?.onGameDouble(
                        GameTypes.chargeType, JsonObject().apply {
                    addProperty("code", "custom")
                }.toString())
            }
        }
    }

    fun setPercent(percent: Int) {
        val percentTv = contentView.findViewById<TextView>(R.id.charge_dialog_percent)
        // Shows the value with a percent sign, so 85 becomes "85%"; contentView is set at
        // construction, so this can be called at any time afterwards.
        percentTv.text = "$percent%"
    }
}
