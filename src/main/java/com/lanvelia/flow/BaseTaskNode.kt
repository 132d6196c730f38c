/*
 * Abstract chain node: execute logs entry, then runs doWork, or hands control to the linked next
 * node via runNext when shouldRun is false.
 */
package com.lanvelia.flow

import com.lanvelia.global.util.LogUtil

abstract class BaseTaskNode : FlowNode {
    var next: FlowNode? = null
    override fun link(next: FlowNode) {
        this.next = next
    }

    /**
     * 执行下一个节点，并断开与它的链接
     * @return 是否存在下一个节点
     */
    fun runNext(): Boolean {
        var result = false
        next?.apply {
            execute()
            result = true
            next = null
        }
        return result
    }

    override fun execute() {
        LogUtil.log("BaseTaskNode", "进入->" + this.javaClass.simpleName)
        if (shouldRun()) {
            // 可以执行则先执行此task
            doWork();
        } else {
            // 否则向下传递 执行下一个task
            runNext()
        }
    }

    abstract fun doWork()
    abstract fun shouldRun(): Boolean
}
