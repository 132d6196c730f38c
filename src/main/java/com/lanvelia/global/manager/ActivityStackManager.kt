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

    /** The page being left: its activity and the fragments visible in it. */
    class PageInfo(val activityClass: Class<out Activity>, val fragments: List<Class<Fragment>>)

    fun interface PageNameProvider {
        fun getPageName(pageInfo: PageInfo): String
    }

    private var started = 0
    private var provider: PageNameProvider? = null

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
        if (started > 0) return
        @Suppress("UNCHECKED_CAST")
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.map { it.javaClass as Class<Fragment> } ?: emptyList()
        val page = provider?.getPageName(PageInfo(activity.javaClass, fragments)) ?: return
        MoveToBackReporter.report(page)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
