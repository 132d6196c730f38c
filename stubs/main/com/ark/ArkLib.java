// Stands in for the ad-placement config SDK: fetches the placement list (a JSON array) from the stand-in server named by -Dstub.server (or a loopback config URL, never another host) and keeps the last list as the local copy.
package com.ark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ArkLib {
    public interface ArkCallback {
        void onError(int errorCode, Throwable error, boolean isWhitLog);

        void onSuccess(String content, String versionId, boolean isWhitLog, String eventParams);
    }

    private static final ArkLib INSTANCE = new ArkLib();
    private Context context;
    private ArkConfig.Request request;
    private boolean withLog;
    private String channel;

    public static ArkLib getInstance() {
        return INSTANCE;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void init(Context context, ArkConfig.Request request, boolean withLog) {
        this.context = context == null ? null : context.getApplicationContext();
        this.request = request;
        this.withLog = withLog;
    }

    /** isLocal: answers at once from the kept copy; else asks the server and answers on the main thread. */
    public void loadConfig(Context unused, ArkCallback callback, boolean isLocal) {
        if (context == null || request == null) {
            callback.onError(-1, new IllegalStateException("ArkLib.init was not called"), withLog);
        } else if (isLocal) {
            SharedPreferences prefs = prefs();
            String content = prefs.getString("content", null);
            if (content == null) callback.onError(1, null, withLog);
            else callback.onSuccess(content, prefs.getString("versionId", null), withLog, "local");
        } else {
            new Thread(() -> fetch(callback), "ark-config").start();
        }
    }

    private void fetch(ArkCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            String url = target(request.configUrl);
            if (url == null) throw new IOException("no config server: set -Dstub.server");
            JSONObject body = new JSONObject().put("appKey", request.appKey).put("accessKey", request.accessKey)
                    .put("platform", request.platform).put("batId", request.batId)
                    .put("sdkVersion", request.sdkVersion).put("channel", channel);
            JSONObject answer = new JSONObject(post(url, body.toString()));
            int code = answer.optInt("code", -1);
            String msg = answer.optString("msg");
            if (code != 0) {
                main.post(() -> callback.onError(code, new IOException(msg), withLog));
                return;
            }
            String content = answer.getJSONArray("data").toString();
            String versionId = answer.optString("versionId", null);
            prefs().edit().putString("content", content).putString("versionId", versionId).apply();
            main.post(() -> callback.onSuccess(content, versionId, withLog, msg + "," + code));
        } catch (Exception e) {
            main.post(() -> callback.onError(-2, e, withLog));
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ark_config", Context.MODE_PRIVATE);
    }

    /**
     * Unlike the config SDK, this stub contacts only the host in the stub.server system property
     * or a loopback configUrl, and otherwise fails with an IOException.
     */
    private static String target(String configUrl) throws IOException {
        URL url = new URL(configUrl);
        String server = System.getProperty("stub.server");
        if (server != null && !server.isEmpty()) return server.replaceAll("/+$", "") + url.getFile();
        boolean loopback = "127.0.0.1".equals(url.getHost()) || "localhost".equals(url.getHost());
        return loopback ? configUrl : null;
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(10_000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
