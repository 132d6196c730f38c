package com.lanvelia.notification

import com.lanvelia.global.sp.SpManager

/** Flags the ongoing notification reads. */
object NotificationSettings {

    /** The chest can be opened (its wait is over). */
    @JvmStatic
    fun isPassbookOpenable(): Boolean = SpManager.getInstance().getBoolean("notification_passbook_openable", true)

    @JvmStatic
    fun setPassbookOpenable(openable: Boolean) = SpManager.getInstance().putBoolean("notification_passbook_openable", openable)

    /** The user joined today's welfare voucher draw. */
    @JvmStatic
    fun setVoucherParticipated(participated: Boolean) =
        SpManager.getInstance().putBoolean("notification_voucher_participated", participated)
}
