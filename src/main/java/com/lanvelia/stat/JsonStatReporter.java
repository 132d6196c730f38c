/*
 * Formats statistics events as JSON and writes them to the Android log. Each onEvent variant
 * builds a JSONObject and passes it with the event key to report, which here only calls logJson.
 * logJson prints nothing unless FeatureSwitch.isEnabled() returns true. The one shared instance is
 * created when the holder class first initializes, on the first getInstance call.
 */
package com.lanvelia.stat;

import android.util.Log;

import com.lanvelia.global.config.FeatureSwitch;
import com.lanvelia.global.util.BracketJoiner;
import com.lanvelia.global.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStatReporter {
    public final String tag;

    public static class JsonStatReporterHolder {
        public static JsonStatReporter instance;

        static {
            instance = new JsonStatReporter();
        }

        public static JsonStatReporter getInstance() {
            return instance;
        }
    }

    /**
     * Adds each key of the object as "key=..., value=..." and adds nothing for a null object. A
     * JSONException while reading names logs an error, but the debug line is still written with
     * the pairs gathered so far.
     */
    public final void logJson(String str, JSONObject jSONObject) {
        if (FeatureSwitch.isEnabled()) {
            BracketJoiner bracketJoiner = new BracketJoiner(";", "[", "]");
            if (jSONObject != null) {
                try {
                    JSONArray names = jSONObject.names();
                    if (names != null) {
                        for (int i2 = 0; i2 < names.length(); i2++) {
                            String string = names.getString(i2);
                            bracketJoiner.add("key=" + string + ", value=" + jSONObject.get(string));
                        }
                    }
                } catch (JSONException e2) {
                    Log.e(this.tag, "print stat", e2);
                }
            }
            Log.d(this.tag, "key=" + str + ", JSONObject=" + bracketJoiner.toString());
        }
    }

    public void onEvent(String str) {
        report(str, new JSONObject());
    }

    public void onEventWithValue(String str, String str2) {
        JSONObject jSONObject = new JSONObject();
        try {
            // JSONObject.put throws JSONException for a null key. The event is still reported in
            // that case, with an empty object.
            jSONObject.put(str, str2);
        } catch (JSONException e2) {
            LogUtil.error(this.tag, e2);
        }
        report(str, jSONObject);
    }

    public void onEventWithParams(String str, StatParam... statParamArr) {
        JSONObject jSONObject = new JSONObject();
        if (statParamArr != null) {
            try {
                // A failing put stops the loop and the method returns without reporting, unlike
                // onEventWithValue.
                for (StatParam statParam : statParamArr) {
                    jSONObject.put(statParam.key, statParam.value);
                }
            } catch (JSONException e2) {
                LogUtil.error(this.tag, "record", e2);
                return;
            }
        }
        report(str, jSONObject);
    }

    public static JsonStatReporter getInstance() {
        return JsonStatReporterHolder.getInstance();
    }

    public void report(String str, JSONObject jSONObject) {
        logJson(str, jSONObject);
    }

    public JsonStatReporter() {
        this.tag = JsonStatReporter.class.getSimpleName();
    }
}
