/*
 * Holds the channel name that ChannelReader finds in an APK's signing block; it may be null.
 */
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {
    /**
     * 渠道信息
     */
    public final String channel;

    public ChannelInfo(String channel, Map<String, String> extInfo) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
