/*
 * Declares the view and presenter sides of the withdraw flow. The view is given its presenter
 * first and then receives results. Every presenter method returns void, so no answer comes back
 * from the call itself.
 */
package com.lanvelia.balance;

import com.lanvelia.data.AmountType;
import com.lanvelia.data.RequestWithdrawResult;
import com.lanvelia.data.SmallwithdrawalsResult;

import java.util.List;

/**
 * Withdraw screens and BalancePresenter: the presenter hands itself to the view through
 * setPresenter and sends each result back to it.
 */
public interface BalanceContract {

    interface View {
        void setPresenter(Presenter presenter);

        /**
         * Any list of AmountType subtypes is accepted, so small-withdrawal entries, which extend
         * AmountType, fit as well.
         */
        void showAmountTypes(List<? extends AmountType> amountTypes);

        void showSmallWithdrawalResult(SmallwithdrawalsResult result);

        void showWithdrawResult(RequestWithdrawResult result);
    }

    interface Presenter {
        void getSmallwithdrawals();

        void getAmountTypes(String paymentType, String productVersionCode, String productVersionName,
                String registerProductVersionCode);

        void requestWithdraw(String paymentType, String account, String name, float amount, String acWithdrawId);

        /**
         * Unlike requestWithdraw, this one takes no account or name, but adds an amount type and a
         * game code.
         */
        void requestWithdrawWx(String paymentType, float amount, String acWithdrawId, String amountType,
                String gameCode);
    }
}
