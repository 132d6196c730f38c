/*
 * Measures startup timing. APP_SPLASH stamps a base time and SPLASH_AB stamps a second one. Each
 * later flow reports the time elapsed since one of those stamps, all under the same event name.
 */
package com.lanvelia.global

import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

/**
 * *  实现方式
 * *  记录startTime
 * *  出现任务分支,用currentTime打点 与startTime做差 得到结果
 * *  分支完成,记录
 */
object FlowTracker {

    enum class Flow {
        APP_SPLASH,
        SPLASH_AB,
        SPLASH_MAIN,
        AB_MAIN,
        AB_FAILED
    }

    // 记录启动时间
    private var abStartTime: Long = 0
    /**
     * Both stamps start at 0, so a flow tracked before its base stamp reports the raw current time
     * instead of a gap.
     */
    private var splashStartTime: Long = 0


    fun track(flow: Flow) {
        when (flow) {
            Flow.APP_SPLASH -> abStartTime = System.currentTimeMillis()
            Flow.SPLASH_AB -> {
                splashStartTime = System.currentTimeMillis()
                StatReporter.getInstance().onEventWithParams("启动_初始化AB", "", StatParam("splash_ab", splashStartTime - abStartTime))
            }
            Flow.SPLASH_MAIN -> StatReporter.getInstance().onEventWithParams("启动_初始化AB", "", StatParam("splash_main", System.currentTimeMillis() - abStartTime))
            // ab_main is measured from the SPLASH_AB stamp, not from APP_SPLASH.
            Flow.AB_MAIN -> StatReporter.getInstance().onEventWithParams("启动_初始化AB", "", StatParam("ab_main", System.currentTimeMillis() - splashStartTime))
            Flow.AB_FAILED -> StatReporter.getInstance().onEventWithParams("启动_初始化AB", "", StatParam("ab_failed", "10"))
            else -> {
            }
        }
    }


}
