// Stands in for the ad mediation SDK's start settings and their builder.
package com.bytedance.msdk.api;

public class TTAdConfig {
    String appId;
    String appName;
    boolean adnTest;
    boolean panglePaid;
    String publisherDid;
    boolean debugLog;
    boolean textureView;
    int titleBarTheme;
    boolean showNotify;
    boolean showPageWhenScreenLock;
    int[] directDownloadNetworkTypes = new int[0];
    boolean clearTaskReset;
    UserInfoForSegment userInfoForSegment;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }

        public Builder appName(String appName) { config.appName = appName; return this; }

        public Builder openAdnTest(boolean on) { config.adnTest = on; return this; }

        public Builder isPanglePaid(boolean paid) { config.panglePaid = paid; return this; }

        public Builder setPublisherDid(String did) { config.publisherDid = did; return this; }

        public Builder openDebugLog(boolean on) { config.debugLog = on; return this; }

        public Builder usePangleTextureView(boolean on) { config.textureView = on; return this; }

        public Builder setPangleTitleBarTheme(int theme) { config.titleBarTheme = theme; return this; }

        public Builder allowPangleShowNotify(boolean on) { config.showNotify = on; return this; }

        public Builder allowPangleShowPageWhenScreenLock(boolean on) { config.showPageWhenScreenLock = on; return this; }

        public Builder setPangleDirectDownloadNetworkType(int... types) { config.directDownloadNetworkTypes = types; return this; }

        public Builder needPangleClearTaskReset() { config.clearTaskReset = true; return this; }

        public Builder setUserInfoForSegment(UserInfoForSegment info) { config.userInfoForSegment = info; return this; }

        public TTAdConfig build() { return config; }
    }
}
