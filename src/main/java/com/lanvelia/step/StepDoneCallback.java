/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.lanvelia.step;

public interface StepDoneCallback {
    void onStepDone();
}
