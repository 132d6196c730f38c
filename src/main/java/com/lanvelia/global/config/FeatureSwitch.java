package com.lanvelia.global.config;

/**
 * 新功能开关
 *
 */
public class FeatureSwitch {

  /**
   * Always returns false, so everything gated by it stays off.
   */
  public static boolean isEnabled() {
    return false;
  }
}
