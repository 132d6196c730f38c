// Stands in for Bugly's entry (this class takes the place of the real artifact's): starting it checks for an upgrade.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public class Bugly {
    public static void init(Context context, String appId, boolean debug) {
        Beta.init(context, appId);
    }
}
