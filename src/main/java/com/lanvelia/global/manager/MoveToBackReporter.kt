package com.lanvelia.global.manager

import com.lanvelia.stat.StatReporter

object MoveToBackReporter {

    /** Reports that the user left the app from [page] (e.g. "提现-跳出"); the page names the event. */
    @JvmStatic
    fun report(page: String) = StatReporter.getInstance().onEvent(page, "")
}
