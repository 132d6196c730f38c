/*
 * Chain node that always runs and, when it is reached, just invokes the supplied finish callback.
 */
package com.elrivel.task

import com.lanvelia.flow.BaseTaskNode

class CallbackTask(private val finishCallback: () -> Unit) : BaseTaskNode() {
	override fun shouldRun() = true

	override fun doWork() {
		finishCallback()
	}
}
