/*
 * Process-wide mutable static flags and identifiers, read and written directly with no
 * synchronization, that start at the defaults shown.
 */
package com.lanvelia.global.config;

/**
 * 全局配置信息类
 *
 */
public class GlobalConfig {
  public static boolean debugMode = false;
  public static boolean enableSplash = true;
  public static boolean enableStat = true;
  public static boolean enableCache = true;

  public static String appId = "YOUR_APP_ID";
  public static String acVersion = "";
  public static boolean enableAd = true;
  public static boolean testMode = false;
}
