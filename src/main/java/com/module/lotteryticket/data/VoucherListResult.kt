/*
 * A response listing the voucher rounds, each of which nests the user's own vouchers. The lists
 * and text fields are nullable, so readers must handle missing parts at every level.
 */
package com.module.lotteryticket.data

import com.lanvelia.data.BasicResult

/**
 * 福利券各期：status 1 为进行中的一期，countDown 为距开始的秒数，voucherUserResps 为我在该期的券
 */
class VoucherListResult : BasicResult() {
    var data: VoucherListData? = null

    class VoucherListData {
        var voucherRecordResps: List<VoucherList>? = null

        class VoucherList {
            var id: String? = null
            var status: Int = 0
            var period: Int = 0
            var startTime: String? = null
            var endTime: String? = null
            /**
             * Nullable, unlike the other numeric fields, which start at 0.
             */
            var countDown: Long? = null
            var virtualPc: Int = 0
            var virtualTc: Int = 0
            var voucherUserResps: List<VoucherUser>? = null
        }

        class VoucherUser {
            var voucherNum: String? = null
        }
    }
}
