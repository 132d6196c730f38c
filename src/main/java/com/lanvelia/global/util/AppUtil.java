/*
 * Static helpers over ActivityManager and PackageManager: finding a process name by pid, checking
 * whether a package is installed, and reading an app's label. Missing data yields "" or false
 * instead of an exception.
 */
package com.lanvelia.global.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

  /** Name of the process with this pid, or "" when it is not listed. */
  public static String getProcessName(Context context, int pid) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // The process list can be null, so it is checked first; it is then fetched a second time for
    // the loop.
    if (am != null && am.getRunningAppProcesses() != null) {
      for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
        // A matching pid whose name is null is skipped, and the search goes on.
        if (info.pid == pid && info.processName != null) {
          return info.processName;
        }
      }
    }
    return "";
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    try {
      // Flags of 0 request no extra data; only whether the lookup throws matters here.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** The app's label, or "" when the package is not installed. */
  public static String getAppName(Context context, String packageName) {
    try {
      PackageManager pm = context.getPackageManager();
      // An unknown package makes getApplicationInfo throw NameNotFoundException, which is returned
      // as "".
      return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
