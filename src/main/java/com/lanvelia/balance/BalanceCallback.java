package com.lanvelia.balance;

/**
 * Amounts arrive as strings, except coinAmount and balance, which are floats.
 */
public interface BalanceCallback {

    void onAmountUpdate(String assetType, String symbol, String amount, float coinAmount, String message);

    void onBalanceUpdate(String assetType, float balance, String extraMessage, String balanceMessage, String additionalInfo);

    void onError(String errorCode, String errorMessage, String relatedId, String n);

    void onRefresh();

}
