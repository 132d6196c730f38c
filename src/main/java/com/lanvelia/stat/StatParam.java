/*
 * Key and value pair for a statistics event. The constructors turn a boolean into "yes" or "no"
 * and numbers into text via String.valueOf, so 3L becomes "3" and 1.5f becomes "1.5".
 */
package com.lanvelia.stat;

public class StatParam {
    public String key;
    public String value;

    public StatParam(String str, String str2) {
        this.key = str;
        this.value = str2;
    }

    public StatParam(String str, boolean z) {
        this(str, z ? "yes" : "no");
    }

    public StatParam(String str, int i2) {
        this(str, String.valueOf(i2));
    }

    public StatParam(String str, long j2) {
        this(str, String.valueOf(j2));
    }

    public StatParam(String str, float f2) {
        this(str, String.valueOf(f2));
    }

    public StatParam(String str, double d2) {
        this(str, String.valueOf(d2));
    }
}
