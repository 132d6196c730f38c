package com.lanvelia.ad

import com.lanvelia.global.sp.SpManager

/**
 * Remote feature switches, stored by their key ("AD-Switch", "task-Switch", ...) as the server
 * sends them (value "1" is on).
 */
object AdSwitch2 {

    /** A switch the server never sent reads as [def]. */
    @JvmStatic
    @JvmOverloads
    fun getSwitch(type: AdSwitch, def: Boolean = true): Boolean = SpManager.getInstance().getBoolean("switch_" + type.key, def)

    @JvmStatic
    fun setSwitch(key: String, on: Boolean) = SpManager.getInstance().putBoolean("switch_$key", on)

    /** Keeps the raw value of a switch key. */
    @JvmStatic
    fun setValue(key: String, value: String?) = SpManager.getInstance().putString("switch_value_$key", value)
}
