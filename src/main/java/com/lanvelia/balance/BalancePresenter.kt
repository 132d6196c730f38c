/*
 * Connects a balance view to BalanceHelper. Each contract call is forwarded unchanged to the
 * helper, and the helper's callbacks pass small-withdrawal, amount-type and withdraw results back
 * to the view. A null view means results are dropped. Calls are forwarded only while balanceHelper
 * is non-null.
 */
package com.lanvelia.balance

import com.lanvelia.data.AmountType
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.internal.BalanceHelper

class BalancePresenter(private val view: BalanceContract.View?) : BalanceContract.Presenter {

    init {
        // This init block runs before balanceHelper below is initialized. If the view calls back
        // into the presenter inside setPresenter, balanceHelper is still null and those calls are
        // silently ignored.
        view?.setPresenter(this)
    }

    private var balanceHelper: BalanceHelper? = BalanceHelper(object : BalanceHelper.OnBalanceHelper {

        override fun onSmallwithdrawals(smallwithdrawalsResult: SmallwithdrawalsResult) {
            view?.showSmallWithdrawalResult(smallwithdrawalsResult)
        }

        override fun onAmountTypes(amountTypes: List<AmountType>) {
            view?.showAmountTypes(amountTypes)
        }

        override fun onRequestWithdraw(requestWithdrawResult: RequestWithdrawResult) {
            view?.showWithdrawResult(requestWithdrawResult)
        }
    })

    override fun getSmallwithdrawals() {
        balanceHelper?.getSmallwithdrawals()
    }

    override fun getAmountTypes(
        paymentType: String,
        productVersionCode: String,
        productVersionName: String,
        registerProductVersionCode: String
    ) {
        balanceHelper?.getAmountTypes(paymentType, productVersionCode, productVersionName, registerProductVersionCode)
    }

    override fun requestWithdraw(
        paymentType: String,
        account: String,
        name: String,
        amount: Float,
        acWithdrawId: String?
    ) {
        balanceHelper?.requestWithdraw(paymentType, account, name, amount, acWithdrawId)
    }

    override fun requestWithdrawWx(
        paymentType: String,
        amount: Float,
        acWithdrawId: String?,
        amountType: String,
        gameCode: String?
    ) {
        balanceHelper?.requestWithdrawWx(paymentType, amount, acWithdrawId, amountType,  gameCode)
    }

    companion object
}
