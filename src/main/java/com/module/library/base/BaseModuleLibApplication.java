/*
 * Application base that installs MultiDex while the base context is attached. Once onCreate has
 * run, it publishes itself in the static instance.
 */
package com.module.library.base;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.sogou.BaseApplication;

public class BaseModuleLibApplication extends BaseApplication {
    /**
     * 应用进程上下文
     */
    public static BaseModuleLibApplication instance;
    /**
     * 类名Tag
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Returns null until onCreate has run.
     */
    public static BaseModuleLibApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext and before onCreate, so classes in secondary
        // dex files can be loaded by the time onCreate starts.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public BaseModuleLibApplication() {
        super();
    }
}
