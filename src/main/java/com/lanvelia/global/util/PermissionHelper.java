/*
 * Checks the requested permissions. When some are missing, it starts PermissionRequestingActivity
 * with the list under the "permissions" extra and keeps the callback in one static slot until
 * onPermissionsResult passes the results on. There is only one slot, so a second request made
 * before the first answer replaces the earlier callback, and that callback is never called.
 */
package com.lanvelia.global.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanvelia.global.PermissionRequestingActivity;

/**
 * Runtime permissions: a request goes through PermissionRequestingActivity, which hands the
 * results back to onPermissionsResult.
 */
public class PermissionHelper {

  public interface PermissionCallback {
    void onResult(String[] permissions, int[] grantResults);
  }

  private static PermissionCallback pending;

  public static boolean hasPermission(Context context, String permission) {
    // Below API 23 permissions are granted at install, so each one counts as held.
    return Build.VERSION.SDK_INT < 23
        || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /** Already held permissions are answered at once, without the prompt. */
  public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
    boolean all = true;
    for (String permission : permissions) {
      all &= hasPermission(activity, permission);
    }
    if (all) {
      // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reads as
      // granted.
      int[] results = new int[permissions.length];
      if (callback != null) {
        callback.onResult(permissions, results);
      }
      return;
    }
    pending = callback;
    activity.startActivity(new Intent(activity, PermissionRequestingActivity.class)
        .putExtra("permissions", permissions));
  }

  public static void onPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
    // Clearing the slot before calling back means a second result delivery finds no callback and
    // does nothing.
    PermissionCallback callback = pending;
    pending = null;
    if (callback != null) {
      callback.onResult(permissions, grantResults);
    }
  }
}
