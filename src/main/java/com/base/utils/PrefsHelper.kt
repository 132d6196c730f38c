/*
 * Keeps int preferences that expire at local midnight. putIntPref stores the value with a "_date"
 * timestamp under the same name, and getIntPref returns the stored value only while that timestamp
 * falls on the current local calendar day, otherwise the caller's default.
 */
package com.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import com.base.BaseLibCode
import java.util.TimeZone

@SuppressLint("StaticFieldLeak")
object PrefsHelper{

    /**
     * Read once when the object initializes; if it is null, getIntPref always returns the default
     * and putIntPref writes nothing.
     */
    private var appContext:Context? = BaseLibCode.getInstance().context

    /**
     * Returns the int stored under [name] if it was saved today, otherwise [value].
     */
    fun getIntPref(name:String?, value:Int):Int{
        if (appContext != null){
            if (isSavedToday(appContext!!,name)){
                val prefValue =  SharedPrefsUtil.get(appContext,name,value)
                if (prefValue != null && prefValue is Int){
                    return prefValue
                }
            }
        }
        return value
    }

    private fun toDayNumber(millis: Long): Long {
        // Shifts UTC millis by the default zone's offset, then integer-divides by one day to get a
        // local day index; at UTC+8, 57,600,000 ms becomes 86,400,000, which is day 1.
        return (millis + TimeZone.getDefault().getOffset(millis)) / DateUtils.DAY_IN_MILLIS
    }

    private fun isSameDay(millis1: Long, millis2: Long):Boolean{
        val diff = millis1 - millis2
        // too far apart
        if (diff >= DateUtils.DAY_IN_MILLIS || diff <= -DateUtils.DAY_IN_MILLIS) {
            return false
        }
        val dayNum1 = toDayNumber(millis1)
        val dayNum2 = toDayNumber(millis2)
        return dayNum1 == dayNum2
    }

    private fun isSavedToday(context: Context, name:String?):Boolean{
        val time = SharedPrefsUtil.get(context,name+"_date",System.currentTimeMillis())
        if (time == null || time !is Long){
            return false
        }
        // same day
        return isSameDay(System.currentTimeMillis(),time)
    }

    private fun saveDate(context: Context?, name:String?) {
        SharedPrefsUtil.put(context,name+"_date",System.currentTimeMillis())
    }

    fun putIntPref(name: String?, value: Int) {
        if (appContext != null) {
            // The date is written before the value, so each stored value is paired with the time
            // of its latest save.
            saveDate(appContext,name)
            SharedPrefsUtil.put(appContext,name,value)
        }
    }



}
