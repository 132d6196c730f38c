/*
 * Turns a list of balance entries into gold and equal-currency values, upper-casing asset types in
 * the default locale before matching.
 */
package com.lanvelia.balance

import com.lanvelia.data.Balance
import java.util.Locale

class MyBalance(list: List<Balance>?) {
    var gold: Int = 0
        private set
    var equalCurrency: String = ""
        private set

    init {
        // A null list leaves gold at 0 and equalCurrency empty. For duplicate entries of one type
        // the last one wins, and other types are ignored.
        list?.forEach {
            when (it.assetType.toUpperCase(Locale.getDefault())) {
                "GOLD" -> {
                    this.gold = it.balance.toInt()
                }
                "TODAY_GOLD" -> {
                    it.balance
                }
                "ALL_WITHDRAW" -> {
                    it.balance
                }
                "EQUAL_CURRENCY" -> {
                    this.equalCurrency = it.balance.toString()
                }
            }
        }
    }
}
