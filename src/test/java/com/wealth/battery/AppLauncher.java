package com.wealth.battery;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone does (the manifest's application, then its launcher activity, then each activity
 * the app starts), against the stand-in server, and carries out -Dactions, separated by ';':
 * tap:<id name or text> (a finger on its place on screen), type:<id name>=<text>, back (the back key), wait:<ms> (real time: the app and the server read the wall clock), allow or deny (the last permission request), steps:<n>
 * (walk n steps), scratch:<id name> (a finger over the whole view), scroll:<id name> (swipe until the view is in sight),
 * launch (the app's icon tapped again: its launcher intent opened over what is left).
 * server:<field>=<value>[,<field>=<value>...] sets the stand-in server's Store fields, as -Dserver does before the start.
 * After each it prints the screen (and the dialog showing over it) and writes target/screens/NN.png. A finishing activity
 * started for a result hands its result to its caller. Not a test: its name keeps it out of a plain `mvn test`.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity of the stack started for a result, its caller and the intent that started it. */
    private final Map<Activity, Map.Entry<Activity, Intent>> callers = new HashMap<>();
    private int shot;
    /** The app's icon: its launcher intent from the package manager. */
    private Intent launch;

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        // the window manager sizes and places each window by its layout params, as a phone's does (a dialog's too)
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        Application app = RuntimeEnvironment.getApplication();
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle(100); // the first frame lays the windows out
        show("start");
        String actions = System.getProperty("actions", "");
        for (String action : actions.split(";")) {
            if (action.trim().isEmpty()) continue;
            act(action.trim());
            show(action.trim());
        }
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // as on a phone: the screen below pauses, the new one shows, then the one below stops
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void act(String action) throws Exception {
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        if (action.startsWith("tap:")) {
            View v = find(arg);
            if (v == null) System.out.println("!! no view " + arg);
            else Ui.tap(Ui.window(top()), v);
        } else if (action.startsWith("type:")) {
            View v = find(arg.substring(0, arg.indexOf('=')));
            if (v instanceof EditText) ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (action.equals("back")) {
            Ui.back(Ui.window(top()));
        } else if (action.equals("allow") || action.equals("deny")) {
            Ui.answerPermissions(top(), action.equals("allow"));
        } else if (action.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else if (action.startsWith("scratch:")) {
            View v = find(arg);
            if (v == null) System.out.println("!! no view " + arg);
            else Ui.scratch(Ui.window(top()), v);
        } else if (action.startsWith("scroll:")) {
            View v = top().findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
            if (v == null) System.out.println("!! no view " + arg);
            else v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        } else if (action.startsWith("steps:")) {
            Ui.walk(Integer.parseInt(arg));
        } else if (action.equals("launch")) {
            open(new Intent(launch));
        } else if (action.startsWith("server:")) {
            com.wealth.battery.stub.Store.INSTANCE.set(arg);
        }
        settle(500);
    }

    /** A view on screen in the dialog on top, else in the top activity, by its id name or its text. */
    private View find(String key) {
        Dialog d = Ui.dialog(top()); // one of a screen below the top one is hidden, as on a phone
        View v = d != null ? Ui.find(d.getWindow().getDecorView(), key) : null;
        return v != null ? v : Ui.find(top().getWindow().getDecorView(), key);
    }

    /** Lets ms go by on the phone's clocks: its looper's and the wall clock that the app and the server read. */
    private void settle(long ms) throws Exception {
        long from = System.nanoTime();
        for (long t = 0; t < ms; t += 100) {
            Ui.settle(100);
            follow();
            long ahead = t + 100 - (System.nanoTime() - from) / 1_000_000;
            if (ahead > 0) Thread.sleep(ahead);
        }
    }

    /** Starts each activity the app asked for and drops the finished ones. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Activity caller = top();
            // the same start, in the list that keeps its request code
            boolean forResult = shadowOf(caller).getNextStartedActivityForResult().requestCode >= 0;
            if (next.getComponent() == null) System.out.println("-> outside the app: " + next);
            else {
                open(next);
                if (forResult) callers.put(top(), new AbstractMap.SimpleEntry<>(caller, next));
            }
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            ActivityController<? extends Activity> gone = stack.get(i);
            Activity a = gone.get();
            if (!a.isFinishing()) continue;
            stack.remove(i);
            boolean wasTop = i == stack.size(); // then it pauses, the one below starts again, takes the result and resumes
            if (wasTop) {
                gone.pause();
                stack.get(i - 1).restart();
            }
            Map.Entry<Activity, Intent> caller = callers.remove(a);
            if (caller != null) shadowOf(caller.getKey()).receiveResult(caller.getValue(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            if (wasTop) {
                stack.get(i - 1).resume();
                gone.stop();
            }
            gone.destroy();
        }
    }

    private void show(String title) throws Exception {
        Activity a = top();
        Dialog d = Ui.dialog(top());
        System.out.println("==== " + title + " | activity " + a.getClass().getName() + (d != null ? " | dialog " + d.getClass().getName() : ""));
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        draw(a.getWindow(), c);
        if (d != null) {
            System.out.println("---- dialog");
            WindowManager.LayoutParams attrs = d.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawARGB((int) (255 * attrs.dimAmount), 0, 0, 0);
            draw(d.getWindow(), c);
        }
        File out = new File("target/screens/" + String.format("%02d", shot++) + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream s = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
        System.out.println("(" + out.getPath() + ")");
    }

    /** Prints the window's views and draws it where the window manager placed it, at the size it gave. */
    private static void draw(Window window, Canvas c) {
        View decor = window.getDecorView();
        print(decor, "");
        int[] at = new int[2];
        decor.getLocationOnScreen(at);
        c.save();
        c.translate(at[0], at[1]);
        decor.draw(c);
        c.restore();
    }

    private static void print(View v, String indent) {
        if (!Ui.onScreen(v)) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = Ui.idName(v);
        if (!id.isEmpty() || !text.isEmpty() || v.isClickable()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + (v.isClickable() ? " [tap]" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
