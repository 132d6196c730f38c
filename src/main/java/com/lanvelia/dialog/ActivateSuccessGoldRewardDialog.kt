/*
 * Shows a full-screen, non-cancelable reward dialog with the gold amount, and reports a show event
 * chosen by type and target status. Callers set the fields through Builder, whose build() wires
 * both buttons to dismiss and writes the amount once. goldNums must be set before build(), while
 * type and targetStatus are only read in show().
 */
package com.lanvelia.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.lanvelia.R
import com.lanvelia.stat.StatReporter
import com.lanvelia.view.ImagePressView

/**
 * 激活奖励弹窗
 */
class ActivateSuccessGoldRewardDialog : Dialog{

    val activity: Activity
    private val dialogView: View
    private var goldNums = 0
    private var type:Int ?= 0
    private var targetStatus:Int ?= null
    val TAG = ActivateSuccessGoldRewardDialog::class.java.simpleName

    constructor(activity: Activity) : super(activity, R.style.money_sdk_no_dim_dialog) {
        this.activity = activity

        // Neither back press nor an outside touch closes it, so only the two buttons wired in
        // initView can dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // 设置布局
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_activate_success_reward, null, false)
        setContentView(dialogView)

        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        window.setWindowAnimations(R.style.dialogWindowAnimScale)
    }

    override fun show() {
        super.show()

        // Type 1 reports only statuses 4 and 6. Any other type, including null or the default 0,
        // uses the second table, which also covers 2 and 3. Any other status, or null, reports
        // nothing.
        if (type == 1){
            when(targetStatus){
                4-> StatReporter.getInstance().onEvent("补效果_激活奖励弹窗v_已激活状态_展示", "30171")
                6-> StatReporter.getInstance().onEvent("补效果_次留奖励弹窗v_次留状态_展示", "30172")
            }
        }else {
            when(targetStatus){
                2-> StatReporter.getInstance().onEvent("补效果_下载奖励弹窗_展示", "30149")
                3-> StatReporter.getInstance().onEvent("补效果_安装奖励弹窗_展示", "30148")
                4-> StatReporter.getInstance().onEvent("补效果_激活奖励弹窗_已激活状态_展示", "30146")
                6-> StatReporter.getInstance().onEvent("补效果_次留奖励弹窗_次留状态_展示", "30147")
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.double_reward)?.setOnClickListener {
            dismiss()
        }
        findViewById<ImagePressView>(R.id.continue_btn)?.setOnClickListener {
            dismiss()
        }
    }

    private fun initData() {
        setRewardCoins(goldNums)
    }

    /**
     * This is public, so the amount can be rewritten after build(). If the view is missing, the
     * safe call skips it.
     */
    fun setRewardCoins(awardAmount: Int) {
        findViewById<AppCompatTextView>(R.id.reward_amount)?.text = awardAmount.toString()
    }


    private fun build(): ActivateSuccessGoldRewardDialog {
        initView()
        initData()
        return this
    }


    /**
     * The dialog, and so its layout, is created as soon as the Builder is, and build() returns
     * that same instance.
     */
    class Builder(activity: Activity) {
        private val dialog = ActivateSuccessGoldRewardDialog(activity)

        fun withGoldNums(num: Int): Builder {
            dialog.goldNums = num
            return this
        }

        fun withType(type: Int ?): Builder {
            dialog.type = type
            return this
        }

        fun withTargetStatus(status: Int ?): Builder {
            dialog.targetStatus = status
            return this
        }

        fun build(): ActivateSuccessGoldRewardDialog {
            return dialog.build()
        }
    }
}
