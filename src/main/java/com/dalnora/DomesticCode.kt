package com.dalnora

/**
 * Ad kill switch: ads stay closed until AdManager.setEnabled(true), and for good after disableAds.
 */
class DomesticCode private constructor() {
    @Volatile
    var isAdClosed = true

    fun isBlocked() = isAdClosed

    companion object {
        private val instance = DomesticCode()
        fun getInstance() = instance
    }
}
