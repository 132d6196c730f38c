package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The ad-placement config service that the Ark SDK stand-in asks for the scenes and their ad units: every scene the
 * ad layer builds (prefix × format) gets one ad unit of the asking app and channel; only Android (platform 4) is served.
 */
final class AdApi {
    /** Scene-id suffix of each ad format, as the ad layer builds them. */
    private static final String[][] FORMATS = {
            {"native", "_原生"}, {"open", "_开屏"}, {"rvideo", "_激励"}, {"ins", "_插屏"}, {"full_video", "_视频"}};
    private static final String[] PREFIXES = {"通用", "通用_side", "实时_side", "预加载"};

    static void register(StubServer s) {
        s.on("/gateway/open/api/v1/bizsdk/placement/priority", c -> {
            String appKey = c.get("appKey", "");
            if (appKey.isEmpty()) throw new StubServer.Failure(401, "no appKey");
            if (c.getInt("platform", 0) != 4) throw new StubServer.Failure(400, "platform not served");
            String channel = c.get("channel", "");
            JsonArray list = new JsonArray();
            for (String prefix : PREFIXES) {
                for (String[] f : FORMATS) {
                    JsonObject scene = new JsonObject();
                    String unit = "csj_" + appKey + "_" + channel + "_" + list.size();
                    scene.addProperty("sceneId", prefix + f[1]);
                    scene.addProperty("adUnitId", unit);
                    scene.addProperty("adFormat", f[0]);
                    scene.addProperty("platform", "csj");
                    scene.addProperty("adId", unit);
                    list.add(scene);
                }
            }
            return list;
        });
    }
}
