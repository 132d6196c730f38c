/*
 * Shows the result of a withdrawal from values carried in the launching intent and reports show
 * and click statistics. launch is the entry point and writes the four extras that initView reads
 * back under the same keys, so a key changed in one place must change in the other. The back and
 * confirm controls report the same click event, differing only in the status parameter, and both
 * then close the screen.
 */
package com.lanvelia.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanvelia.R
import com.lanvelia.dialog.WithDrawDetailDialog
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.visible
import kotlinx.android.synthetic.main.layout_withdraw_detail.*

class WithdrawDetailActivity : BasicActivity() {

    companion object {
        /**
         * isWelfare is stored under KEY_from_Welfare, and when it is true, initView reveals the
         * welfare container.
         */
        fun launch(activity: Activity, withdrawType: String, withdrawCount: String, withdrawAccount: String, isWelfare:Boolean) {
            val intent = Intent(activity, WithdrawDetailActivity::class.java)
            intent.putExtra("withdrawType", withdrawType)
            intent.putExtra("withdrawCount", withdrawCount)
            intent.putExtra("withdrawAccount", withdrawAccount)
            intent.putExtra("KEY_from_Welfare", isWelfare)
            activity.startActivity(intent)
        }
    }

    private var dialog: WithDrawDetailDialog? = null

    private fun initView() {
        // Reported on every creation before any view is filled, alongside the separate show event
        // at the end of initView.
        JsonStatReporter.getInstance().onEvent("money_cash_successshow")

        val intent = intent
        val withdrawCount = intent.getStringExtra("withdrawCount")
        val withdrawAccount = intent.getStringExtra("withdrawAccount")
        val withdrawType = intent.getStringExtra("withdrawType")
        // toString turns a missing count into the literal text null, whereas a missing account or
        // type leaves its view empty.
        tv_withdraw_count.text = withdrawCount.toString()
        tv_withdraw_account.text = withdrawAccount
        tv_withdraw_way.text = withdrawType
        // The container is only ever made visible here; when the flag is absent or false, it keeps
        // the visibility set by the layout.
        if (intent.getBooleanExtra("KEY_from_Welfare", false)) {
            containerWelfare.visible = true
        }

        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Back and confirm clicks share one event name and are told apart only by the
                // status value.
                StatReporter.getInstance().onEventWithParams(
                        "每日餐补_提现详情_点击", "", StatParam("status", "返回"))
                finish()
            }
        })

        tv_know.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                StatReporter.getInstance().onEventWithParams(
                        "每日餐补_提现详情_点击", "", StatParam("status", "好的"))
                finish()
            }
        })

        StatReporter.getInstance().onEvent("每日餐补_提现详情_展示", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_withdraw_detail)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

}
