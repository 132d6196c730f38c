/*
 * Each log call runs through text(), which turns the message into a string (a Throwable into its
 * full stack trace) and, in debug mode, also saves the line to LogStore. The string then goes to
 * android.util.Log at the matching level. The short and long names (d, debug and log; i and info;
 * e, error and logError) do the same work at the same level. The three-argument error hands the
 * Throwable straight to Log.e and skips text(), so that line never reaches the store.
 */
package com.lanvelia.global.util;

import android.util.Log;

import com.lanvelia.global.config.GlobalConfig;
import com.syrenor.log.LogStore;
import com.syrenor.log.bean.LogInfoBean;

/**
 * Static logging: every level takes a tag and a message or a Throwable.
 */
public class LogUtil {

  /**
   * A null message logs as the text "null", from String.valueOf.
   */
  private static String text(Object msg) {
    return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
  }

  /** In debug mode each line also goes to the log screen's store. */
  private static String text(int level, String tag, Object msg) {
    String text = text(msg);
    if (GlobalConfig.debugMode) {
      LogStore.INSTANCE.saveLog(new LogInfoBean(level, tag, "", text));
    }
    return text;
  }

  public static void d(String tag, Object msg) {
    Log.d(tag, text(Log.DEBUG, tag, msg));
  }

  public static void debug(String tag, Object msg) {
    Log.d(tag, text(Log.DEBUG, tag, msg));
  }

  public static void log(String tag, Object msg) {
    Log.d(tag, text(Log.DEBUG, tag, msg));
  }

  public static void i(String tag, Object msg) {
    Log.i(tag, text(Log.INFO, tag, msg));
  }

  public static void info(String tag, Object msg) {
    Log.i(tag, text(Log.INFO, tag, msg));
  }

  public static void warn(String tag, Object msg) {
    Log.w(tag, text(Log.WARN, tag, msg));
  }

  public static void e(String tag, Object msg) {
    Log.e(tag, text(Log.ERROR, tag, msg));
  }

  public static void error(String tag, Object msg) {
    Log.e(tag, text(Log.ERROR, tag, msg));
  }

  public static void error(String tag, String msg, Throwable t) {
    Log.e(tag, msg, t);
  }

  public static void logError(String tag, Object msg) {
    Log.e(tag, text(Log.ERROR, tag, msg));
  }

  /**
   * Works like e with a Throwable: the stack trace becomes the message, and in debug mode it is
   * stored.
   */
  public static void printException(String tag, Throwable t) {
    Log.e(tag, text(Log.ERROR, tag, t));
  }
}
