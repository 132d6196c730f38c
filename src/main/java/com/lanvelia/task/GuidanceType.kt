package com.lanvelia.task

/** Steps of the new-user guidance. */
enum class GuidanceType {
    DAILY_TASK_SIGIN,
    DAILY_TASK_COMPLETE,
    HOME,
    SCRATCH,
    SCRATCH_PLAY,
    IDIOM,
    IDIOM_PLAY,
    TURNTABLE,
    EXCHANGE
}
