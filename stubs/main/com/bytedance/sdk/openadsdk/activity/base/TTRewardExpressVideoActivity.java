// Stands in for the ad network's express (template) reward-video screen; it looks like the plain one.
package com.bytedance.sdk.openadsdk.activity.base;

public class TTRewardExpressVideoActivity extends TTRewardVideoActivity {
}
