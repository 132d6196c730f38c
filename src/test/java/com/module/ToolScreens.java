package com.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrivel.MainActivity;
import com.module.library.arounter.ARouterHelper;
import com.wealth.battery.Ui;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the phone tools: the power-saving home opened from the home tab, and the screen a tap there starts. */
public final class ToolScreens {
    /** The main screen with the power-saving home open in the home tab. */
    public static MainActivity powerHome() {
        Ui.settle(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(1000);
        assertTrue(Ui.tap(main, "home_power_entry"));
        Ui.settle(500);
        return main;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            T found = find(f, cls);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(Fragment f, Class<T> cls) {
        if (cls.isInstance(f)) return (T) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            T found = find(c, cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Two apps installed, as the boost and cool lists read them; a clean of an earlier test forgotten. */
    public static void twoAppsAndNoRecentClean(Class<?> list) throws ReflectiveOperationException {
        for (String p : new String[]{"com.a.one", "com.b.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Field last = list.getDeclaredField("lastCleanTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The text of a view on screen, by id name. */
    public static String text(Activity activity, String id) {
        View v = Ui.find(activity, id);
        assertNotNull(id + " not on screen", v);
        return ((TextView) v).getText().toString();
    }

    /** Opens a route the way the app does and builds the screen it starts. */
    public static <T extends Activity> T open(String path, Class<T> cls) {
        ARouterHelper.navigate(path);
        return started(cls);
    }

    /** Builds the screen the app started last, which must be of the class given. */
    public static <T extends Activity> T started(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Ui.settle(300);
        return activity;
    }
}
