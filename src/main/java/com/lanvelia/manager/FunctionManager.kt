/*
 * Keeps one LiveData<Boolean> per FunctionType that tells observers whether that function is
 * allowed. A list of banned codes comes in through setData and is saved to preferences under
 * key_ban_function_4. init replays the saved list on first access, so allow states survive
 * restarts. Until some list arrives, every LiveData holds no value.
 */
package com.lanvelia.manager

import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil

object FunctionManager {

    enum class FunctionType(val code: String) {
        SCRATCH("1"),
        TURNTABLE("2"),
        DAILY_TASK("3"),
        MARQUEE("4"),
        AD_TIP("5"),
        APP_WALL("6"),
        LOCK_SCREEN("7"),
        GLOBAL_POP("8"),
        GAME_WHEEL("9")
    }

    // The codes listed in values are the banned functions; every other function is allowed
    fun setData(values: String) {
        LogUtil.d("FunctionManager", "function: value = $values")
        SpManager.getInstance().putString("key_ban_function_4", values)
        dataMap.forEach {
            val removedNumsList = stringToArrayList(values).map { string ->
                FunctionType.values().firstOrNull { type -> type.code == string }
            }
            it.value.value = !removedNumsList.contains(it.key)
        }
        LogUtil.d("FunctionManager", "function: dataMap = ${dataMap.entries.map { Pair(it.key, it.value.value) }}")
    }

    // Splits on an ASCII comma or, failing that, on a full-width comma
    private fun stringToArrayList(str: String): ArrayList<String> {
        if (str.contains(",")){
            return ArrayList(str.split(","))
        }

        if (str.contains("，")){
            return ArrayList(str.split("，"))
        }

        return arrayListOf(str)
    }

    /**
     * This is declared above init so it exists before init fills it, because property initializers
     * and init blocks run in text order.
     */
    private val dataMap = ArrayMap<FunctionType, MutableLiveData<Boolean>>()

    init {
        FunctionType.values().forEach {
            dataMap[it] = MutableLiveData()
        }
        val tempV = SpManager.getInstance().getString("key_ban_function_4", "default_value_fun")
        if ("default_value_fun" != tempV) {
            setData(tempV)
        }
    }

    fun getAllowState(functionType: FunctionType): LiveData<Boolean> = dataMap[functionType] ?: MutableLiveData<Boolean>()
}
