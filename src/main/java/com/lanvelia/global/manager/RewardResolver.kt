/*
 * Returns 3 for a positive extra amount, else 2 if doubling is possible, else 1.
 */
package com.lanvelia.global.manager

import android.text.TextUtils
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportReturn
import com.lanvelia.task.TaskUtil

object RewardResolver {
    fun getRewardType(reported: ReportReturn, adInfo: AdInfo): Int {
        return when {
            reported.amountExtra > 0 -> 3
            canDouble(reported, adInfo) -> 2
            else -> 1
        }
    }

    fun canDouble(rr: ReportReturn, info: AdInfo): Boolean {
        // Doubling always needs a non-empty double_id; umkDouble chooses TaskUtil's check over the
        // report's canDouble flag.
        return if (rr.umkDouble) {
            !TextUtils.isEmpty(info.double_id) && TaskUtil.isDoubleAvailable()
        } else {
            !TextUtils.isEmpty(info.double_id) && rr.canDouble
        }
    }
}
