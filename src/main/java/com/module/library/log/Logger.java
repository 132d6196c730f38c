package com.module.library.log;

import android.util.Log;

// Debug log of the library; the tag is the calling class and method.
public final class Logger {
    public static void log(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(caller.getClassName(), caller.getMethodName() + " " + msg);
    }
}
