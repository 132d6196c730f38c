/*
 * Display callbacks a presenter uses for loading, errors, toasts and dialogs.
 */
package com.module.lotteryticket.lotteryticket;

public interface LotteryTicketView {

    void showLoading();

    void hideLoading();

    void showError(String s);

    void showToast(String s);

    void showDialog(String title, String desc);
}
