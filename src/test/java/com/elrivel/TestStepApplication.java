package com.elrivel;

import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import app.clean.ui.ClearService;
import org.robolectric.Shadows;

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
        // A phone names the bound service to its connection; Robolectric does so only when told.
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ClearService.class), new ClearService.ClearServiceStub());
        super.onCreate();
    }
}
