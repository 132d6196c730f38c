/*
 * Adds a per-Step notification to BasicCallback typed with StepDoneCallback.
 */
package com.lanvelia.step;

import com.lanvelia.data.Step;
import com.lanvelia.global.basic.BasicCallback;

public interface StepListener extends BasicCallback<StepDoneCallback> {
    void onStep(Step step);
}
