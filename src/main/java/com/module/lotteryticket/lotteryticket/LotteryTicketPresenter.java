/*
 * Contract for the lottery screen presenter: it is attached to a LotteryTicketView, receives each
 * API result through a handle method matching that result type, fetches before-info for a voucher
 * record, and has a release step.
 */
package com.module.lotteryticket.lotteryticket;

import com.module.lotteryticket.data.VouchBeforeInfoResult;
import com.module.lotteryticket.data.VoucherBetResult;
import com.module.lotteryticket.data.VoucherListResult;
import com.module.lotteryticket.data.VoucherUserResult;

public interface LotteryTicketPresenter {

    void attachView(LotteryTicketView view);

    void handleVoucherList(VoucherListResult data);

    void handleBetResult(VoucherBetResult data);

    void handleBeforeInfo(VouchBeforeInfoResult data);

    void handleTopTip(VoucherUserResult data);

    void requestBeforeInfo(String voucherRecordId);
    void release();
}
