/*
 * Notified with the activity when a battery check starts and finishes.
 */
package com.module.checkbatterylibrary.contract;

import android.app.Activity;

public interface BatteryCheckCallback {
    void onCheckStarted(Activity activity);

    void onCheckFinished(Activity activity);
}
