package com.wealth.battery;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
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
 * tap:<id name or text>, type:<id name>=<text>, back, wait:<ms>, allow or deny (the last permission request), steps:<n>
 * (walk n steps), scratch:<id name> (a finger over the whole view), scroll:<id name> (swipe until the view is in sight).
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

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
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
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void act(String action) throws Exception {
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        if (action.startsWith("tap:")) {
            View v = find(arg);
            if (v == null) System.out.println("!! no view " + arg);
            else {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
            }
        } else if (action.startsWith("type:")) {
            View v = find(arg.substring(0, arg.indexOf('=')));
            if (v instanceof EditText) ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (action.equals("back")) {
            if (dialog() != null) dialog().onBackPressed();
            else top().onBackPressed();
        } else if (action.equals("allow") || action.equals("deny")) {
            Ui.answerPermissions(top(), action.equals("allow"));
        } else if (action.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else if (action.startsWith("scratch:")) {
            View v = find(arg);
            if (v == null) System.out.println("!! no view " + arg);
            else Ui.scratch(v);
        } else if (action.startsWith("scroll:")) {
            View v = top().findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
            if (v == null) System.out.println("!! no view " + arg);
            else v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        } else if (action.startsWith("steps:")) {
            Ui.walk(Integer.parseInt(arg));
        } else if (action.startsWith("server:")) {
            com.wealth.battery.stub.Store.INSTANCE.set(arg);
        }
        settle(500);
    }

    /** The dialog showing over the top activity (one of a screen below it is hidden, as on a phone). */
    private Dialog dialog() {
        Dialog d = Ui.dialog();
        Context c = d == null ? null : d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c == top() ? d : null;
    }

    /** A view on screen in the dialog on top, else in the top activity, by its id name or its text. */
    private View find(String key) {
        View v = dialog() != null ? Ui.find(dialog().getWindow().getDecorView(), key) : null;
        return v != null ? v : Ui.find(top().getWindow().getDecorView(), key);
    }

    private void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Ui.settle(100);
            follow();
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
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            stack.remove(i).pause().stop().destroy();
            Map.Entry<Activity, Intent> caller = callers.remove(a);
            if (caller != null) shadowOf(caller.getKey()).receiveResult(caller.getValue(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
    }

    private void show(String title) throws Exception {
        Activity a = top();
        Dialog d = dialog();
        System.out.println("==== " + title + " | activity " + a.getClass().getName() + (d != null ? " | dialog " + d.getClass().getName() : ""));
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        layout(decor, View.MeasureSpec.EXACTLY);
        print(decor, "");
        decor.draw(new Canvas(bitmap));
        if (d != null) {
            View dd = d.getWindow().getDecorView();
            layout(dd, View.MeasureSpec.AT_MOST);
            System.out.println("---- dialog");
            print(dd, "");
            Canvas c = new Canvas(bitmap);
            c.drawARGB(120, 0, 0, 0);
            c.translate((480 - dd.getWidth()) / 2f, (800 - dd.getHeight()) / 2f);
            dd.draw(c);
        }
        File out = new File("target/screens/" + String.format("%02d", shot++) + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream s = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
        System.out.println("(" + out.getPath() + ")");
    }

    private static void layout(View v, int mode) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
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
