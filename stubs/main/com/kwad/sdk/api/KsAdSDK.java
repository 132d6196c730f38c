// Stands in for the content/ad SDK's entry point: once started with an app id it hands out the load manager.
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {
    /** Test switch: when true, the ad slots of the content feed stay unfilled (no "Ad" items). */
    public static volatile boolean failToFill;
    private static KsLoadManager loadManager;

    public static void init(Context context, SdkConfig config) {
        if (context != null && config != null && !TextUtils.isEmpty(config.appId) && loadManager == null) {
            loadManager = new KsLoadManager();
        }
    }

    /** Null until init succeeds. */
    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
