/*
 * Entry point for the log overlay. init stores the application context, the enabled flag and the
 * classes whose names become tags, and the other calls throw until it has run. collectTagBeans
 * reads those classes by Kotlin reflection to build the tag row. showLogFloatBtn and
 * hideLogFloatBtn drive one lazily created float button and return early when disabled.
 */
package com.syrenor.log

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.util.Log
import com.syrenor.log.bean.TagBean
import kotlin.reflect.KClass
import kotlin.reflect.full.companionObject

@SuppressLint("StaticFieldLeak")
object LogManager {
    @Volatile
    private var enabled: Boolean = false

    private var initialized: Boolean = false

    private lateinit var context: Context

    private var floatButton: LogFloatButton? = null

    private val logClasses = mutableListOf<KClass<*>>()

    /** Turns the overlay on or off; each of the classes gets a tag of its own in the log screen. */
    fun init(context: Context, enabled: Boolean, vararg classes: Class<*>) {
        // The application context is kept rather than the caller's, because this object lives as
        // long as the process.
        this.context = context.applicationContext
        this.enabled = enabled
        logClasses.clear()
        classes.mapTo(logClasses) { it.kotlin }
        initialized = true
    }

    fun hideLogFloatBtn() {
        if (!initialized) {
            throw RuntimeException("must init LogManager")
        }
        if (!enabled) return
        floatButton?.closeLogFloatBtn();
    }

    fun getContext(): Context {
        return context
    }

    fun collectTagBeans(): List<TagBean> {
        if (!initialized) {
            throw RuntimeException("must init LogManager")
        }
        val tagBeans = mutableListOf<TagBean>()
        Log.d("LogManager", "logClassList:$logClasses")
        for (logClass in logClasses) {
            // A class without a simple name, such as an anonymous one, yields null and is skipped.
            // Every member of its companion object, including inherited ones such as toString,
            // becomes one of the tag's member names.
            val tagName = logClass.simpleName
            Log.d("LogManager", "tagName:${logClass.simpleName}")
            val companionObject = logClass.companionObject
            val memberList = companionObject?.members
            if (tagName != null) {
                val memberNameList = mutableListOf<String>()
                memberList?.forEach {
                    memberNameList.add(it.name)
                    Log.d("LogManager", "memberNameList add member:${it.name}")
                }
                tagBeans.add(TagBean(tagName, memberNameList))
            }
        }
        return tagBeans
    }

    fun showLogFloatBtn() {
        if (!initialized) {
            throw RuntimeException("must init LogManager")
        }
        if (!enabled) return
        // The button is a View added to the window manager, so it must be created and shown on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("不要在非UI线程调用showLogFloatBtn方法！")
        }
        var btn = floatButton
        // Created once and reused, so its last touch position survives hide and show.
        if (btn == null) {
            btn = LogFloatButton(getContext())
            floatButton = btn
        }
        btn.showLogFloatBtn()
    }
}
