package com.lanvelia.ad;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dalnora.AdListener;
import com.dalnora.AdManager;
import com.lanvelia.global.config.GlobalConfig;
import com.lanvelia.global.manager.AppStateManager;
import com.lanvelia.utils.ChannelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder: init must run before start, because both application and adManager are null until
 * then.
 */
public class AdManager2 {
    public static Application application;
    public static AppStateManager adManager;

    public static List<AdCloseListener> listeners = new ArrayList<>();
    /**
     * The fields are assigned before initChannel because initChannel reads application.
     */
    public static void init(Application application, AdListener adListener, boolean needInitAd) {
        AdManager2.application = application;
        AdManager2.adManager = new AppStateManager(application);
        initChannel(adListener, needInitAd);
    }

    public static AppStateManager getAdManager() {
        return adManager;
    }

    /**
     * Needs init first.
     */
    public static void start() {
        AdManager.getInstance().start(application);
    }

    /**
     * Returns false when the process name cannot be found, since an empty name never equals a
     * package name.
     */
    public static boolean isMainProcess(Application application) {
        return getProcessName(application).equals(application.getPackageName());
    }

    /**
     * Returns "" if the service or the process list is unavailable, or if no entry matches this
     * pid.
     */
    public static String getProcessName(Application application) {
        String processName = "";
        ActivityManager systemService = (ActivityManager) application.getSystemService(
                Context.ACTIVITY_SERVICE
        );
        if (systemService == null) {
            return processName;
        }
        List<ActivityManager.RunningAppProcessInfo> runs = systemService.getRunningAppProcesses();
        if (runs == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runs) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid() && runningAppProcessInfo.processName != null) {
                processName = runningAppProcessInfo.processName;
                break;
            }
        }
        return processName;
    }

    public interface AdCloseListener {
        void onAdClose();
        void onAdResult(boolean result);
    }

    public static void initChannel(AdListener adListener, boolean needInitAd) {
        boolean shellEnalbeStat = GlobalConfig.enableStat;
        // The manager is initialised first, and the channel check below may then disable its ads.
        AdManager.getInstance().init(application, adListener, needInitAd);

        String channel = ChannelUtil.getChannelName(application);
        // -1 means an unlisted channel, which keeps ads enabled. The channel must not be null,
        // because a switch on a null String throws NullPointerException.
        int i = -1;
        switch(channel) {
            case "huawei":
                i = 0;
                break;
            case "yingyongbao":
                i = 1;
                break;
            case "oppo":
                i = 2;
                break;
            case "vivo":
                i = 3;
                break;
            case "xiaomi":
                i = 4;
                break;

        }
        // On these store channels ads are turned off unless the AD switch is on
        if ((i == 0 || i == 1 || i == 2 || i == 3 || i == 4) && !AdSwitch2.INSTANCE.getSwitch(AdSwitch.AD, false)) {
            AdManager.getInstance().disableAds();
        }
    }

    /**
     * Duplicates are kept, and nothing in this class removes a listener.
     */
    public static void addListener(AdCloseListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<AdCloseListener> getListeners() {
        return listeners;
    }
}
