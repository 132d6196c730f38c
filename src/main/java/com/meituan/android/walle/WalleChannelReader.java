package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * 读取以下渠道信息 每次应用进行渠道信息读取的时候，都需要读取文件分析，建议 App 应该自己保存
 */
public final class WalleChannelReader {

    /**
     * 返回渠道信息
     *
     * @param context
     *            not null
     * @param defaultChannel
     *            default channel
     * @return channel if return defaultChannel == null and there is no channel
     */
    @Nullable
    public static String getChannel(@NonNull Context context, @NonNull String defaultChannel) {
        ChannelInfo channelInfo = getChannelInfo(context);
        if (channelInfo == null) {
            return defaultChannel;
        } else {
            return channelInfo.getChannel();
        }
    }

    /**
     * 返回渠道信息
     *
     * @param context
     *            not null
     * @return channel if return null means there is no channel
     */
    @Nullable
    public static String getChannel(@NonNull Context context) {
        return getChannel(context, null);
    }

    /**
     * 返回渠道 Map 信息
     *
     * @param context
     *            not null
     * @return channel map if return null means there is no channel
     */
    @Nullable
    public static ChannelInfo getChannelInfo(@NonNull Context context) {
        String apkFilePath = getApkPath(context);
        if (TextUtils.isEmpty(apkFilePath)) {
            return null;
        }
        return ChannelReader.get(new File(apkFilePath));
    }

    @Nullable
    public static String getApkPath(@NonNull Context context)  {
        String sourceDir = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            sourceDir = applicationInfo.sourceDir;
        } catch (Throwable e) {}
        return sourceDir;
    }
}
