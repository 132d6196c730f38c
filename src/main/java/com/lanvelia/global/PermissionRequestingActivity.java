/*
 * A transient Activity that asks for the runtime permissions passed in its intent, then finishes.
 * onCreate reads the "permissions" string array extra and logs a display stat. Below API 23 it
 * reports every permission as granted straight away. Otherwise the system dialog's answer comes
 * back through onRequestPermissionsResult. There the result goes to PermissionHelper, and the
 * location, phone and storage outcomes are folded into one stat event before the activity closes.
 */
package com.lanvelia.global;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.lanvelia.global.util.PermissionHelper;
import com.lanvelia.stat.StatParam;
import com.lanvelia.stat.StatReporter;

public class PermissionRequestingActivity extends Activity {
  public String[] permissions;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    permissions = getIntent().getStringArrayExtra("permissions");
    // A missing or empty extra leaves nothing to ask for, so the activity closes without reporting
    // anything.
    if (permissions != null && permissions.length != 0) {
      StatReporter.getInstance().onEvent("系统授权_展示", "");
      if (Build.VERSION.SDK_INT < 23) {
        // 低版本无需运行时申请，全部按已授予处理
        int[] results = new int[permissions.length];
        // Each slot is set to 0, which is the value of PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        for (int i = 0; i < permissions.length; i++) {
          results[i] = 0;
        }
        PermissionHelper.onPermissionsResult(this, permissions, results);
        finish();
      } else {
        // Request code 1 must match the check in onRequestPermissionsResult, or the result is
        // never forwarded to PermissionHelper.
        requestPermissions(permissions, 1);
      }
    } else {
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Android can deliver empty arrays when the request is interrupted, so PermissionHelper only
    // hears about a real answer to request 1.
    if (requestCode == 1 && permissions.length > 0 && grantResults.length > 0) {
      PermissionHelper.onPermissionsResult(this, permissions, grantResults);
    }
    // -1 means that category was not part of this request. 1 and 0 mean granted and denied.
    int locationGranted = -1;
    int phoneGranted = -1;
    int externalGranted = -1;
    // Matching lengths guarantee that grantResults[i] exists for every permission visited in the
    // loop.
    if (permissions.length == grantResults.length) {
      for (int i = 0; i < permissions.length; i++) {
        String permission = permissions[i];
        int permissionValue = -1;
        switch (permission) {
          case Manifest.permission.ACCESS_FINE_LOCATION:
            permissionValue = 0;
            break;
          case Manifest.permission.ACCESS_COARSE_LOCATION:
            permissionValue = 1;
            break;
          case Manifest.permission.READ_PHONE_STATE:
            permissionValue = 2;
            break;
          case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            permissionValue = 3;
            break;
          default:
            break;
        }
        switch(permissionValue) {
          case 0:
          case 1:
            // Fine and coarse location write the same slot, so the one later in the array wins.
            // For example, fine granted then coarse denied gives 0.
            locationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            break;
          case 2:
            phoneGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            break;
          case 3:
            externalGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            break;
        }
      }
      // A category still at -1 is passed as a null StatParam, so only the categories actually
      // requested appear in the event.
      StatReporter.getInstance().onEventWithParams("授权弹窗_请求结束_展示","",
              locationGranted == -1 ? null : new StatParam("location", locationGranted),
              phoneGranted == -1 ? null : new StatParam("phone", phoneGranted),
              externalGranted == -1 ? null : new StatParam("write", externalGranted));
    }

    // The activity finishes on every path, whatever the request code or array sizes.
    finish();
  }
}
