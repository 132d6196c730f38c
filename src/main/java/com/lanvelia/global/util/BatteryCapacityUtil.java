package com.lanvelia.global.util;

import android.content.Context;

public class BatteryCapacityUtil {

  /**
   * Battery capacity in mAh from the platform power profile, or 4000 when it cannot be read.
   */
  public static long getCapacity(Context context) {
    try {
      Class<?> profile = Class.forName("com.android.internal.os.PowerProfile");
      Object instance = profile.getConstructor(Context.class).newInstance(context);
      double capacity = (double) profile.getMethod("getBatteryCapacity").invoke(instance);
      if (capacity > 0) {
        return (long) capacity;
      }
    } catch (Throwable ignored) {
    }
    return 4000;
  }
}
