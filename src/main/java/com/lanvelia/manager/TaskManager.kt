package com.lanvelia.manager

import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter

/** Where a reported ad task happened. */
enum class TaskSource {
    KS_SHOW_VIDEO
}

/** What the user did with the ad. */
enum class ActionType {
    SHOW,
    CLICK,
    REWARDED
}

object TaskManager {

    /** Reports an ad shown, clicked or rewarded inside a content page, as a stat event. */
    @JvmStatic
    fun reportTask(source: TaskSource, action: ActionType, posId: String, sceneId: String, taskCode: String) {
        StatReporter.getInstance().onEventWithParams(
            "任务_广告上报", "", StatParam("source", source.name), StatParam("action", action.name),
            StatParam("pos_id", posId), StatParam("scene_id", sceneId), StatParam("task_code", taskCode)
        )
    }
}
