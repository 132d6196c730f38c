/*
 * Reports an operation's outcome to its caller: success or failure.
 */
package com.lanvelia.task

interface TaskCallback {
    fun onSuccess()
    fun onFail()
}
