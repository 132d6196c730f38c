/*
 * Contract for showing an ad by type, muting it, reporting a delay, and handling close.
 */
package com.tool;

import android.app.Activity;

public interface AdListener {
    void showAd(Activity activity, String adType);

    void setMuted(boolean isMuted);

    long getDelay();
    void onAdClose();
}
