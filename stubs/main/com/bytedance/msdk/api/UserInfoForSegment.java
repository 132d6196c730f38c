// Stands in for the ad mediation SDK's user segment: who the user is, for the mediation's traffic groups.
package com.bytedance.msdk.api;

import java.util.Map;

public class UserInfoForSegment {
    private String channel;
    private String userId;
    private Map<String, String> customInfos;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCustomInfos(Map<String, String> customInfos) {
        this.customInfos = customInfos;
    }

    public Map<String, String> getCustomInfos() {
        return customInfos;
    }
}
