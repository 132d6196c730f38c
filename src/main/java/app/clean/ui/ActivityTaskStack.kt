package app.clean.ui

internal object ActivityTaskStack {

    val activeTasks = arrayListOf<String>()

    val allActivityTasks = arrayListOf<String>()

    // 获取栈顶的值
    fun getCurrentTask(): String {
        val shareTaskId: String = if (allActivityTasks.size > 0) {
            allActivityTasks[allActivityTasks.size - 1]
        } else {
            ""
        }
        return shareTaskId
    }

    // 判断当前列表是否为空
    fun isEmpty(): Boolean {
        return activeTasks.size == 0
    }
}
