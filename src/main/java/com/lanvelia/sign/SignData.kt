package com.lanvelia.sign

import com.module.gamevaluelibrary.data.AwardData
import com.module.gamevaluelibrary.data.SignInResult

/**
 * Sign-in state built from the advanced (gameHighSignin) and ordinary (gameHighSignin__Normal)
 * results. Data listeners are told when a result is replaced or the wait starts or ends.
 */
class SignData {
    private val dataListeners = ArrayList<SignActionListener>()
    private val countDownListeners = ArrayList<CountDownListener>()
    private var waitMillis = 0L

    var gameHighSignin: SignInResult? = null
        set(value) {
            field = value
            notifyData()
        }
    var gameHighSigninNormal: SignInResult? = null
        set(value) {
            field = value
            notifyData()
        }

    fun isDataReady() = gameHighSignin != null && gameHighSigninNormal != null

    val isValid get() = isDataReady() && ordinaryRewards.isNotEmpty()

    /** Today's day (1..7) in the ordinary sign-in cycle. */
    val day get() = gameHighSigninNormal?.currentDay ?: 0

    val isTodaySigned get() = (gameHighSigninNormal?.remainingTimes ?: 0) <= 0

    val ordinaryRewards: List<AwardData> get() = gameHighSigninNormal?.awards ?: emptyList()

    /** The most both sign-ins give tomorrow. */
    val maxAmount get() = listOf(gameHighSignin, gameHighSigninNormal)
        .sumOf { (it?.awards?.getOrNull(day % 7)?.amount ?: 0f).toDouble() }.toInt()

    fun redPacketCount() = gameHighSignin?.remainingTimes ?: 0

    fun getSignInType() = if (redPacketCount() > 0) SignInType.AdvancedSignIn else SignInType.OrdinarySignIn

    fun getState() = when {
        redPacketCount() <= 0 && isTodaySigned -> SignInState.SignInEnd
        isTodaySigned && waitMillis > 0 -> SignInState.SignInWait
        else -> SignInState.CanSignIn
    }

    fun getRemainingCount() = if (getSignInType() == SignInType.AdvancedSignIn) redPacketCount() else 1

    /** The ordinary sign-in is still open, so it is settled together with the advanced one. */
    fun isVideoRequired() = !isTodaySigned

    /** Today's advanced award. */
    fun getAwardData() = gameHighSignin?.awards?.getOrNull(day - 1)

    fun addDataListener(listener: SignActionListener) {
        if (!dataListeners.contains(listener)) dataListeners.add(listener)
    }

    fun removeDataListener(listener: SignActionListener) {
        dataListeners.remove(listener)
    }

    fun addCountDownListener(listener: CountDownListener) {
        if (!countDownListeners.contains(listener)) countDownListeners.add(listener)
    }

    fun removeCountDownListener(listener: CountDownListener) {
        countDownListeners.remove(listener)
    }

    /** Millis left before the next sign-in; the state is redrawn when the wait starts or ends. */
    fun onRemainingTime(millis: Long) {
        val waiting = waitMillis > 0
        waitMillis = millis
        ArrayList(countDownListeners).forEach { it.onTick(millis) }
        if (waiting != millis > 0) notifyData()
    }

    private fun notifyData() {
        if (isDataReady()) ArrayList(dataListeners).forEach { it.onAction() }
    }
}
