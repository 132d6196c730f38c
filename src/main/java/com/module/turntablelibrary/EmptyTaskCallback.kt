/*
 * Task callback that ignores both success and failure notifications.
 */
package com.module.turntablelibrary

import com.lanvelia.task.TaskCallback

class EmptyTaskCallback : TaskCallback {
    override fun onSuccess() {

    }

    override fun onFail() {

    }

}
