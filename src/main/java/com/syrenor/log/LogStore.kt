/*
 * Keeps every log both in one list and in per-tag lists. Saves are applied on a single background
 * thread and reads take the object's lock, and one listener is called on the main thread after
 * each save.
 */
package com.syrenor.log

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import com.syrenor.log.bean.LogInfoBean
import java.util.concurrent.Executors

@SuppressLint("StaticFieldLeak")
object LogStore {

    private var logsByTag: ArrayMap<String, ArrayList<LogInfoBean>> = ArrayMap()
    private var logs: ArrayList<LogInfoBean> = ArrayList()

    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    @Synchronized
    fun getLogsByTag(tag: String): ArrayList<LogInfoBean>? {
        return logsByTag[tag]
    }

    @Synchronized
    fun getLogs(): ArrayList<LogInfoBean> {
        // Returns the live list rather than a copy, so the holder sees later saves and clears.
        return logs
    }

    @Synchronized
    fun clearLogs() {
        // The tag map is replaced, while the main list is emptied in place.
        logsByTag = ArrayMap()
        logs.clear()
    }

    private var onLogSave: ((Unit) -> Unit)? = null

    /** Stores a log off the main thread, then tells the listener on it. */
    fun saveLog(log: LogInfoBean) {
        executor.execute {
            // Same monitor as the @Synchronized methods, which also lock on this object.
            synchronized(this) {
                logs.add(log)
                logsByTag.getOrPut(log.tag) { ArrayList() }.add(log)
            }
            handler.post { onLogSave?.invoke(Unit) }
        }
    }

    fun registerLogSaveListener(onLogSave: (Unit) -> Unit) {
        this.onLogSave = onLogSave
    }


}
