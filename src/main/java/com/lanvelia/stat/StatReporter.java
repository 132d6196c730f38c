/*
 * Sends a statistics event to AdManager and then writes it to the debug log through LogUtil.
 * onEvent forwards to onEventWithParams with a null array, which yields an empty parameter map.
 * The single instance comes from a holder class initialized on the first getInstance call.
 */
package com.lanvelia.stat;

import com.dalnora.AdManager;
import com.lanvelia.global.util.BracketJoiner;
import com.lanvelia.global.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class StatReporter {
    public final String tag;

    public static class StatReporterHolder {
        public static StatReporter instance;

        static {
            instance = new StatReporter();
        }

        public static StatReporter getInstance() {
            return instance;
        }
    }

    /**
     * Entries appear in HashMap iteration order, not in the order the parameters were passed.
     */
    public final void logEvent(String str, String str2, HashMap<String, String> hashMap) {
        BracketJoiner bracketJoiner = new BracketJoiner(";", "[", "]");
        if (hashMap != null) {
            for (Map.Entry next : hashMap.entrySet()) {
                bracketJoiner.add("key=" + ((String) next.getKey()) + ", value=" + ((String) next.getValue()));
            }
        }
        LogUtil.debug(this.tag, "key=" + str + ", eventId=" + str2 + " JSONObject=" + bracketJoiner.toString());
    }

    public void onEvent(String str, String str2) {
        onEventWithParams(str, str2, (StatParam[]) null);
    }

    public void onEventWithParams(String str, String str2, StatParam... statParamArr) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (statParamArr != null) {
            for (StatParam statParam : statParamArr) {
                // Null parameters are skipped. A repeated key keeps the last value, so (a,1),(a,2)
                // gives a=2.
                if (statParam != null) {
                    hashMap.put(statParam.key, statParam.value);
                }
            }
        }
        // The same map goes to reportEvent first and then to the log line.
        AdManager.getInstance().reportEvent(str, str2, null, hashMap);
        logEvent(str, str2, hashMap);
    }

    public static StatReporter getInstance() {
        return StatReporterHolder.getInstance();
    }

    public StatReporter() {
        this.tag = StatReporter.class.getSimpleName();
    }
}
