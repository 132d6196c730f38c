/*
 * Holds the process Application in a static field. setApplication must run before getApplication,
 * which throws RuntimeException while the field is null.
 */
package com.lanvelia.global;

import android.app.Application;

public class GlobalApplication {

  public static long launchTime;

  public static Application application;
  public static synchronized Application getApplication() {
    if (null == application) {
      throw new RuntimeException("GlobalApplication is null or dead.");
    }
    return application;
  }

  public static void setApplication(final Application application) {
    GlobalApplication.application = application;
  }
}
