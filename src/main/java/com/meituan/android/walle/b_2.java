package com.meituan.android.walle;

import java.util.Map;

public class b_2 {
    /**
     * 渠道信息
     */
    public final String a;

    public b_2(String channel, Map<String, String> extInfo) {
        this.a = channel;
    }

    public String a() {
        return a;
    }
}
