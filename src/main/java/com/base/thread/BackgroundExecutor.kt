/*
 * Runs work off the main thread on one scheduled thread, or on the main thread through a Handler.
 * Because the executor has one thread, background tasks run one at a time in the order they are
 * submitted or become due.
 */
package com.base.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * execute/executeDelayed run on a background thread, postDelayed on the main thread.
 */
object BackgroundExecutor {
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Created when the object is first used; Looper.getMainLooper works from any thread, so that
     * first use need not be on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }

    fun executeDelayed(task: Runnable, delayMillis: Long) {
        // A task scheduled later waits behind any task still running on the single thread.
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
    }

    fun postDelayed(task: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(task, delayMillis)
    }
}
