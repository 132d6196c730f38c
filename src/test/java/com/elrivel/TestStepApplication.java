package com.elrivel;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import app.clean.ui.ClearService;
import com.belrofen.step.lib.TodayStepService;
import com.module.wechatlibrary.WXHelper;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;

import static org.robolectric.shadows.ShadowApplicationPackageManager.PERMISSION_CONTROLLER_PACKAGE_NAME;

/**
 * The app as it is (Robolectric picks this class for StepApplication) on what a phone gives, for the start and the
 * tests alike: RxJava's background schedulers run on the main looper, so that requests to the stand-in server and Rx
 * timers follow Robolectric's clock; the device id that every phone has (Robolectric's is empty); activities that the
 * manifest doesn't declare are refused; the system's own screens; sounds that play; a step counter and the bound
 * services; WeChat ({@link WeChatStandIn}).
 */
public class TestStepApplication extends StepApplication {
    @Override
    public void onCreate() {
        RxJavaPlugins.setIoSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Shadows.shadowOf(this).checkActivities(true);
        ShadowPackageManager pm = Shadows.shadowOf(getPackageManager());
        for (String pkg : new String[]{"android", PERMISSION_CONTROLLER_PACKAGE_NAME}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            pm.installPackage(info);
        }
        system(pm, "android/.Chooser", new IntentFilter(Intent.ACTION_CHOOSER));
        system(pm, "android/.WifiSettings", new IntentFilter(Settings.ACTION_WIFI_SETTINGS));
        system(pm, "android/.LiveWallpaperPreview", new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER));
        system(pm, PERMISSION_CONTROLLER_PACKAGE_NAME + "/.GrantPermissions", new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        try {
            system(pm, "android/.PackageInstaller", new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's player knows no media: every sound (the short WAVs in res/raw) plays for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Shadows.shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // A phone names the bound service to its connection; Robolectric does so only when told.
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ClearService.class), new ClearService.ClearServiceStub());
        Intent steps = new Intent(this, TodayStepService.class); // created before the app's start runs anything
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(steps, steps.getComponent(),
                Robolectric.buildService(TodayStepService.class, steps).create().get().onBind(steps));
        super.onCreate();
        // WeChat on the phone, in place of the served SDK's handle, which finds none here
        try {
            Field api = WXHelper.class.getDeclaredField("api");
            api.setAccessible(true);
            api.set(WXHelper.getInstance(), new WeChatStandIn(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen of the phone's own (package/class) that answers the filter. */
    private static void system(ShadowPackageManager pm, String component, IntentFilter filter) {
        ComponentName c = ComponentName.unflattenFromString(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }
}
