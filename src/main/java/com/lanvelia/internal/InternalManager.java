/*
 * An eager singleton keeps the three values from init. Each getter returns null until init has
 * run, and a later init replaces all three.
 */
package com.lanvelia.internal;

import android.app.Application;

import com.lanvelia.out.SdkCallback;
import com.lanvelia.out.SdkOptions;

/**
 * Holds what MoneySdk.init was given: the application, its options and its callback.
 */
public class InternalManager {
  private static final InternalManager INSTANCE = new InternalManager();

  private Application application;
  private SdkOptions options;
  private SdkCallback callback;

  public static InternalManager getInstance() {
    return INSTANCE;
  }

  /**
   * The callback can be null, since MoneySdk.init passes a nullable one.
   */
  public void init(Application application, SdkCallback callback, SdkOptions options) {
    this.application = application;
    this.callback = callback;
    this.options = options;
  }

  public Application getApplication() {
    return application;
  }

  public SdkOptions getOptions() {
    return options;
  }

  public SdkCallback getCallback() {
    return callback;
  }
}
