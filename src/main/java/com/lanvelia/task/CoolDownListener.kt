package com.lanvelia.task

interface CoolDownListener {
    /** The cool-down cover was shown (true) or hidden. */
    fun onVisible(visible: Boolean)

    /** The unlock video ended; [data] is what setup was given. */
    fun onAdResult(data: Any?, rewarded: Boolean)
}
