/*
 * Links each node to its successor, walking back to front; start executes only the first node, and
 * an empty chain does nothing.
 */
package com.lanvelia.flow

class TaskChain(vararg val tasks: FlowNode) {
    init {
        linkTasks()
    }

    fun linkTasks() {
        var last: FlowNode? = null;
        for (i in 0 until tasks.size) {
            val d = tasks.size - 1 - i;
            last?.let { tasks[d].link(it) }
            last = tasks[d];
        }
    }

    fun start() {
        if (tasks.size == 0)
            return;
        tasks[0].execute();
    }

}
