// Stands in for Bugly's upgrade strategy (this class takes the place of the real artifact's): what the stand-in server offers.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    /** 1 recommended, 2 forced. */
    public int upgradeType;
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public long fileSize;
}
