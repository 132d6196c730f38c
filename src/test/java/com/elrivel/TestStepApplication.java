package com.elrivel;

import android.os.Looper;
import android.provider.Settings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The app as it is (Robolectric picks this class for StepApplication), with RxJava's background schedulers run on
 * the main looper, so that requests to the stand-in server and Rx timers follow Robolectric's clock, and the
 * device id that every phone has (Robolectric's is empty).
 */
public class TestStepApplication extends StepApplication {
    @Override
    public void onCreate() {
        RxJavaPlugins.setIoSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
