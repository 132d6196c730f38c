package com.lanvelia.balance;

import com.lanvelia.data.AmountType;
import com.lanvelia.data.RequestWithdrawResult;
import com.lanvelia.data.SmallwithdrawalsResult;
import com.lanvelia.global.basic.BasicCallback;

import java.util.List;

/**
 * View side paired with BalanceCallback through BasicCallback's type parameter, receiving
 * amount-type, small-withdrawal and withdrawal results.
 */
public interface BalanceView extends BasicCallback<BalanceCallback> {

    void showAmountTypes(List<? extends AmountType> amountTypes);

    void showSmallWithdrawalResult(SmallwithdrawalsResult result);

    void showWithdrawResult(RequestWithdrawResult result);
}
