package com.lanvelia.balance;

import com.lanvelia.data.AmountType;
import com.lanvelia.data.RequestWithdrawResult;
import com.lanvelia.data.SmallwithdrawalsResult;
import com.lanvelia.global.basic.BasicCallback;

import java.util.List;

/**
 * View side of BalanceContract, receiving amount-type, small-withdrawal and withdrawal results.
 */
public interface BalanceView extends BalanceContract.View {

    void showAmountTypes(List<? extends AmountType> amountTypes);

    void showSmallWithdrawalResult(SmallwithdrawalsResult result);

    void showWithdrawResult(RequestWithdrawResult result);
}
