package com.lanvelia.global.util;

import android.util.Log;

/**
 * Static logging: every level takes a tag and a message or a Throwable.
 */
public class LogUtil {

  private static String text(Object msg) {
    return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
  }

  public static void d(String tag, Object msg) {
    Log.d(tag, text(msg));
  }

  public static void debug(String tag, Object msg) {
    Log.d(tag, text(msg));
  }

  public static void log(String tag, Object msg) {
    Log.d(tag, text(msg));
  }

  public static void i(String tag, Object msg) {
    Log.i(tag, text(msg));
  }

  public static void info(String tag, Object msg) {
    Log.i(tag, text(msg));
  }

  public static void warn(String tag, Object msg) {
    Log.w(tag, text(msg));
  }

  public static void e(String tag, Object msg) {
    Log.e(tag, text(msg));
  }

  public static void error(String tag, Object msg) {
    Log.e(tag, text(msg));
  }

  public static void error(String tag, String msg, Throwable t) {
    Log.e(tag, msg, t);
  }

  public static void logError(String tag, Object msg) {
    Log.e(tag, text(msg));
  }

  public static void printException(String tag, Throwable t) {
    Log.e(tag, text(t));
  }
}
