/*
 * Process-wide splash flag; volatile so other threads see the activity's updates.
 */
package com.dalnora.ui.splash

object SplashStateHolder {
    val state = State()

    class State {
        @Volatile
        var isSplashShowing = false
    }
}
