package app.clean.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

internal class TaskCleanupCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity?) {
        Logger.log("onActivityStarted:" + activity?.componentName?.shortClassName)
        activity?.apply {
            ServiceHolder.service?.activityStarted(componentName.className, resetTaskAffinity(this))
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        Logger.log("onActivityStopped:" + activity?.componentName?.shortClassName)
        activity?.apply {
            ServiceHolder.service?.activityStopped(componentName.className, resetTaskAffinity(this))
        }
        if (ClearConfig.isCleanTarget(activity)) {
            removeMatchingTasks(activity)
        }
    }

    // 返回当前activity原来的taskAffinity
    fun resetTaskAffinity(activity: Activity): String? {
        val pm = activity.packageManager
        var originTaskAffinity: String? = null
        try {
            val activityInfo =
                pm.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
            originTaskAffinity = activityInfo.taskAffinity
            activityInfo.taskAffinity = activity.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return originTaskAffinity
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        Logger.log("onActivityCreated:" + activity?.componentName?.shortClassName)
    }

    override fun onActivityDestroyed(activity: Activity?) {
        Logger.log("onActivityDestroyed:" + activity?.componentName?.shortClassName)
    }

    override fun onActivityPaused(activity: Activity?) {
        Logger.log("onActivityPaused:" + activity?.componentName?.shortClassName)
    }

    override fun onActivityResumed(activity: Activity?) {
        Logger.log("onActivityResumed:" + activity?.componentName?.shortClassName)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        Logger.log("onActivitySaveInstanceState:" + activity?.componentName?.shortClassName)
    }

    fun removeMatchingTasks(activity: Activity?) {
        try {
            if (activity != null) {
                val className = activity.componentName.className
                if (className.contains("TTFullScreenExpressVideoActivity")) {
                    val activityManager =
                        activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val tasks = activityManager.appTasks
                    if (tasks.size > 0) {
                        for (task in tasks) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                            ) {
                                val runningTaskBase = task.taskInfo ?: continue
                                val intent = runningTaskBase.baseIntent ?: continue
                                val componentName = intent.component ?: continue
                                val taskClassName = componentName.className ?: continue
                                val targetClassName = ClearConfig.targetClassName ?: continue
                                if (taskClassName.contains(targetClassName)
                                    || taskClassName.contains("TTFullScreenExpressVideoActivity")
                                ) {
                                    Logger.log("task finishAndRemoveTask")
                                    task.finishAndRemoveTask()
                                }
                            } else {
                                val taskInfo = task.taskInfo ?: continue
                                val activityOnActivity = taskInfo.baseActivity ?: continue
                                val baseActivityName = activityOnActivity.className ?: continue
                                val targetClassName = ClearConfig.targetClassName ?: continue
                                if (baseActivityName.contains(targetClassName)
                                    || baseActivityName.contains("TTFullScreenExpressVideoActivity")
                                ) {
                                    Logger.log("task finishAndRemoveTask")
                                    task.finishAndRemoveTask()
                                }
                            }
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
        }
    }
}
