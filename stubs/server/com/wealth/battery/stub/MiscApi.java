package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.fzztlibrary.encode.DesCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The remaining endpoints: the upgrade check and package, the A/B and strategy service (ZT; its payloads travel DES-encrypted with the app's secret, as
 * hex, then gzipped and base64-coded, as the app's fzztlibrary codes them), the step count, activity reports.
 */
final class MiscApi {
    private static final String SECRET = "YOUR_APP_SECRET";
    private static final int UPGRADE_VERSION = 5;
    /** App-store channels: ads stay off there. */
    private static final List<String> STORES = List.of("huawei", "yingyongbao", "oppo", "vivo", "xiaomi");

    static void register(StubServer s) {
        Store st = Store.INSTANCE;
        // the A/B plan: the device falls in group a or b by its android id
        s.on("/gateway/open/api/v1/ab/met", c -> {
            String group = open(c).get("android_id").getAsString().hashCode() % 2 == 0 ? "a" : "b";
            return plan(item("user_type", "user_type_" + group, "user_type_list", "a,b", "user_value", group));
        });
        // the strategy: misclick rates, the functions banned for this user, the feature switches of the channel
        s.on("/gateway/open/api/v1/ab/expt", c -> {
            String on = STORES.contains(open(c).get("channel_code").getAsString()) ? "0" : "1";
            String[] rates = st.misclick.entrySet().stream().flatMap(e -> java.util.stream.Stream.of(e.getKey(), "" + e.getValue())).toArray(String[]::new);
            return plan(item("misclick_adid", "misclick_adid", rates), item("functionFilter", "functionFilter", "functionFilter", st.bannedFunctions),
                    item("hide-Function", "hide-Function", "AD-Switch", on, "task-Switch", on, "setWallpaper", on));
        });
        // the upgrade SDK's check: an offer when one is set and the app's version is older; its package as bytes
        s.on("/bugly/upgrade", c -> {
            if (st.upgradeType == 0 || c.getInt("versionCode", 0) >= UPGRADE_VERSION) return null;
            JsonObject offer = new JsonObject();
            offer.addProperty("title", "发现新版本 1.2.0");
            offer.addProperty("newFeature", "1. 走路赚金币更快\n2. 修复已知问题");
            offer.addProperty("upgradeType", st.upgradeType);
            offer.addProperty("versionCode", UPGRADE_VERSION);
            offer.addProperty("versionName", "1.2.0");
            offer.addProperty("apkUrl", "bugly/apk");
            offer.addProperty("fileSize", apk().length);
            return offer;
        });
        s.on("/bugly/apk", c -> apk());
        s.on("/api/v1/step/getUserStepDetail", c -> {
            CoreApi.signedIn(c, st);
            JsonObject step = new JsonObject();
            step.addProperty("todaySteps", st.steps);
            step.addProperty("canExSteps", st.steps);
            return step;
        });
    }

    /** The offered package: a zip holding its version. */
    private static byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version"));
            zip.write(new byte[UPGRADE_VERSION * 10_000]);
        }
        return out.toByteArray();
    }

    private static JsonObject item(String code, String version, String... vars) {
        JsonObject item = new JsonObject();
        item.addProperty("business_code", code);
        item.addProperty("version_id_str", version);
        JsonArray variables = new JsonArray();
        for (int i = 0; i < vars.length; i += 2) {
            JsonObject v = new JsonObject();
            v.addProperty("var_key", vars[i]);
            v.addProperty("var_value", vars[i + 1]);
            variables.add(v);
        }
        item.add("variables", variables);
        return item;
    }

    /** The request's user data. */
    private static JsonObject open(StubServer.Call c) throws Exception {
        byte[] zipped = Base64.getDecoder().decode(c.get("data", ""));
        String hex = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(new DesCipher(DesCipher.deriveKey(SECRET)).decrypt(hex)).getAsJsonObject();
    }

    private static JsonObject plan(JsonObject... items) throws Exception {
        JsonObject plan = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject item : items) list.add(item);
        plan.add("items", list);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(new DesCipher(DesCipher.deriveKey(SECRET)).encrypt(plan.toString()).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject data = new JsonObject();
        data.addProperty("data", Base64.getEncoder().encodeToString(out.toByteArray()));
        return data;
    }
}
