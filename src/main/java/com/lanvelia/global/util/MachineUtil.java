package com.lanvelia.global.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Device and install facts.
 */
public class MachineUtil {

  @SuppressLint("HardwareIds")
  public static String getAndroidId(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return id == null ? "" : id;
  }

  public static long getInstallTime(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    } catch (Exception e) {
      return System.currentTimeMillis();
    }
  }

  /** Install day as yyyy-MM-dd, the same form as DateUtil.format. */
  public static String getDateInstall(Context context) {
    return DateUtil.format(getInstallTime(context));
  }

  /** Days since install, counting the install day as day 1. */
  public static int getDaysInstall(Context context) {
    return DateUtil.daysBetween(getInstallTime(context), System.currentTimeMillis()) + 1;
  }
}
