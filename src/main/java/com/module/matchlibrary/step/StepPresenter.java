/*
 * View contract that displays a step and registers its listener.
 */
package com.module.matchlibrary.step;

import com.lanvelia.data.Step;

public interface StepPresenter {

    void setListener(StepEventListener listener);

    void showStep(Step step);
}
