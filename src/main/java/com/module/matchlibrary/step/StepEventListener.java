/*
 * Callback that signals a change to the displayed step.
 */
package com.module.matchlibrary.step;

public interface StepEventListener {

    void onStepChanged();

}
