package com.belrofen.step.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps today's step count and its records. Everything resets when the day changes.
 */
public final class StepServiceHelper {

    private static Application application;

    private StepServiceHelper() {
    }

    public static void init(Application app) {
        application = app;
    }

    private static SharedPreferences prefs() {
        SharedPreferences sp = application.getSharedPreferences("today_step", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(sp.getString("day", ""))) {
            sp.edit().putString("day", today).putInt("steps", 0).putInt("base", -1).putString("array", "[]").apply();
        }
        return sp;
    }

    static int getTodaySteps() {
        return prefs().getInt("steps", 0);
    }

    static String getStepArray() {
        return prefs().getString("array", "[]");
    }

    /**
     * A reading of the step counter sensor (steps since boot). The first reading of the day, or
     * one after a reboot, sets the offset so today's count goes on from where it was.
     */
    static void onCounter(int value) {
        SharedPreferences sp = prefs();
        int steps = sp.getInt("steps", 0);
        int base = sp.getInt("base", -1);
        if (base < 0 || value < base) {
            base = value - steps;
            sp.edit().putInt("base", base).apply();
        }
        save(sp, value - base);
    }

    /** Steps from the step detector sensor. */
    static void addSteps(int count) {
        SharedPreferences sp = prefs();
        save(sp, sp.getInt("steps", 0) + count);
    }

    /**
     * Stores the count and records it with the time; records within the same minute replace each
     * other.
     */
    private static void save(SharedPreferences sp, int steps) {
        long now = System.currentTimeMillis();
        JSONArray array;
        try {
            array = new JSONArray(sp.getString("array", "[]"));
            int last = array.length() - 1;
            if (last >= 0 && array.getJSONObject(last).getLong("time") / 60000 == now / 60000) {
                array.remove(last);
            }
            array.put(new JSONObject().put("time", now).put("step", steps));
        } catch (JSONException e) {
            array = new JSONArray();
        }
        sp.edit().putInt("steps", steps).putString("array", array.toString()).apply();
    }
}
