package com.lanvelia.task

/** The mini-games that hand out coin rewards. */
enum class TaskType {
    SCRATCH,
    IDIOM,
    TURNTABLE
}
