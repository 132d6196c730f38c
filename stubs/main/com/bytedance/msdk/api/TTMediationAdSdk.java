// Stands in for the ad mediation SDK's entry point: keeps the start settings (the ads themselves are the app's own stand-ins).
package com.bytedance.msdk.api;

import android.content.Context;

public class TTMediationAdSdk {
    private static TTAdConfig config;

    public static void initialize(Context context, TTAdConfig adConfig) {
        if (config == null) config = adConfig;
    }
}
