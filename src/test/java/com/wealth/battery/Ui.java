package com.wealth.battery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the start and the tests do on screen: let time pass, find a view by id name or text, tap it, press back, answer prompts, scratch, walk. */
public final class Ui {
    private static int stepsSinceBoot;

    /** Lets ms pass on the main looper and in real time (the stand-in server answers on real threads). */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A view on screen in the dialog on top, else in the activity, by its id name or its text. */
    public static View find(Activity activity, String key) {
        View found = dialog() != null ? find(dialog().getWindow().getDecorView(), key) : null;
        return found != null ? found : find(activity.getWindow().getDecorView(), key);
    }

    public static View find(View v, String key) {
        if (!onScreen(v)) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view by its place on screen, as a finger does (see below; sent to the view's own window), and lets half a second pass; false if it is not on screen. */
    public static boolean tap(Activity activity, String key) {
        View v = find(activity, key);
        if (v == null) return false;
        tap(v.getRootView(), v);
        settle(500);
        return true;
    }

    /** The dialog showing over the activity (one of another screen is not on top of it). */
    public static Dialog dialog(Activity activity) {
        Dialog d = dialog();
        Context c = d == null ? null : d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c == activity ? d : null;
    }

    /** The window on top of the activity: the dialog's showing over it, else its own. */
    public static View window(Activity activity) {
        return (dialog(activity) != null ? dialog(activity).getWindow() : activity.getWindow()).getDecorView();
    }

    /** The back key, down and up, sent to the window as the phone's key is (its key handlers decide what it does). */
    public static void back(View window) {
        for (int a : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) window.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
    }

    /** A finger down and up on the middle of the view's visible part, sent to the window on top: whatever lies there gets it. */
    public static void tap(View window, View v) {
        if (!v.isAttachedToWindow() || !v.isLaidOut()) settle(100); // a screen just opened is laid out before a finger reaches it
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        int[] at = new int[2];
        v.getRootView().getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        touch(window, t, MotionEvent.ACTION_DOWN, at[0] + r.exactCenterX(), at[1] + r.exactCenterY());
        touch(window, t, MotionEvent.ACTION_UP, at[0] + r.exactCenterX(), at[1] + r.exactCenterY());
    }

    /** A touch at a place on screen, dispatched from the window's root as the phone hands it in. */
    private static void touch(View window, long down, int action, float x, float y) {
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(-at[0], -at[1]);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    /** On screen: visible, and not scrolled or paged out of sight. */
    static boolean onScreen(View v) {
        return v.getVisibility() == View.VISIBLE && (!v.isAttachedToWindow() || v.getGlobalVisibleRect(new Rect()));
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** Answers the activity's last runtime permission request, as the system dialog would. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Zigzags a finger over the whole view's place on screen, row by row, as one scratches a card; the window on top gets it. */
    public static void scratch(View window, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        touch(window, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int y = 0; y <= v.getHeight(); y += 40) {
            for (int x = 0; x <= v.getWidth(); x += 40) {
                touch(window, t, MotionEvent.ACTION_MOVE, at[0] + ((y / 40) % 2 == 0 ? x : v.getWidth() - x), at[1] + y);
            }
        }
        touch(window, t, MotionEvent.ACTION_UP, at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** Walks n steps: the step counter reports its count since boot (as to a new listener), then the count n steps on. */
    public static void walk(int n) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{stepsSinceBoot}).build());
        stepsSinceBoot += n;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{stepsSinceBoot}).build());
    }
}
