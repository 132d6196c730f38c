// Stands in for Bugly's upgrade SDK (these classes take the place of the real artifact's): asks the stand-in server
// (system property stub.server) for an upgrade, downloads the package from it and opens the installer.
package com.tencent.bugly.beta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Beta {
    public static UpgradeListener upgradeListener;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Context context;
    private static String appId;
    private static UpgradeInfo info;
    private static DownloadTask task;
    private static DownloadListener listener;

    public static void init(Context context, String appId) {
        Beta.context = context.getApplicationContext();
        Beta.appId = appId;
        checkUpgrade();
    }

    /** Asks the server; an offer goes to upgradeListener on the main thread. */
    public static void checkUpgrade() {
        // Unlike Bugly, which asks its own service, this stub checks only the server in the
        // stub.server system property, and it does nothing when that property is unset.
        String server = System.getProperty("stub.server");
        if (server == null || context == null) return;
        new Thread(() -> {
            try {
                int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                JSONObject data = new JSONObject(read(server + "bugly/upgrade?appId=" + appId + "&versionCode=" + version)).optJSONObject("data");
                if (data == null) return;
                UpgradeInfo offer = new UpgradeInfo();
                offer.title = data.getString("title");
                offer.newFeature = data.getString("newFeature");
                offer.upgradeType = data.getInt("upgradeType");
                offer.versionCode = data.getInt("versionCode");
                offer.versionName = data.getString("versionName");
                offer.apkUrl = server + data.getString("apkUrl");
                offer.fileSize = data.getLong("fileSize");
                main.post(() -> {
                    info = offer;
                    task = new DownloadTask(offer.apkUrl, new File(context.getExternalCacheDir(), "upgrade-" + offer.versionName + ".apk"), offer.fileSize);
                    if (upgradeListener != null) upgradeListener.onUpgrade(0, offer, false, false);
                });
            } catch (Exception ignored) {
                // no answer: no upgrade this time
            }
        }).start();
    }

    public static UpgradeInfo getUpgradeInfo() {
        return info;
    }

    public static DownloadTask getStrategyTask() {
        return task;
    }

    public static void registerDownloadListener(DownloadListener l) {
        listener = l;
    }

    public static void unregisterDownloadListener() {
        listener = null;
    }

    /** Starts (or restarts after a failure) the download; a finished package opens the installer. */
    public static DownloadTask startDownload() {
        DownloadTask t = task;
        if (t.status == DownloadTask.COMPLETE) {
            install(t);
        } else if (t.status != DownloadTask.DOWNLOADING) {
            t.status = DownloadTask.DOWNLOADING;
            t.savedLength = 0;
            new Thread(() -> download(t)).start();
        }
        return t;
    }

    private static void download(DownloadTask t) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(t.url).openConnection();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(t.file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    t.savedLength += n;
                    main.post(() -> {
                        if (listener != null) listener.onReceive(t);
                    });
                }
            }
            main.post(() -> {
                t.status = DownloadTask.COMPLETE;
                if (listener != null) listener.onCompleted(t);
                install(t);
            });
        } catch (Exception e) {
            main.post(() -> {
                t.status = DownloadTask.FAILED;
                if (listener != null) listener.onFailed(t, -1, String.valueOf(e));
            });
        }
    }

    private static void install(DownloadTask t) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(t.file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
