package com.lanvelia.global.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Watches the started activities; when the last one stops (the app leaves the screen) the page
 * being left is reported under the name the provider gives it.
 */
object ActivityStackManager : Application.ActivityLifecycleCallbacks {

    /** The page being left: its activity and the fragments resumed in it (the page the user is on). */
    class PageInfo(val activityClass: Class<out Activity>, val fragments: List<Class<Fragment>>)

    fun interface PageNameProvider {
        fun getPageName(pageInfo: PageInfo): String
    }

    private var started = 0
    private var provider: PageNameProvider? = null
    /** The fragments resumed in the activity last paused; at its stop they are already paused. */
    private var resumed: List<Class<Fragment>> = emptyList()

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun setPageNameProvider(provider: PageNameProvider) {
        this.provider = provider
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        if (started > 0 || activity.isChangingConfigurations) return
        val page = provider?.getPageName(PageInfo(activity.javaClass, resumed)) ?: return
        MoveToBackReporter.report(page)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {
        @Suppress("UNCHECKED_CAST")
        resumed = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isResumed }?.map { it.javaClass as Class<Fragment> } ?: emptyList()
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
