package com.lanvelia.data;

import kotlin.Metadata;

import org.json.JSONException;
import org.json.JSONObject;

@Metadata(d1 = {"\u0000\u001a\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0000\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\t\u001a\u00020\u0004H\u0016J\b\u0010\n\u001a\u0004\u0018\u00010\u000bR\u001c\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\u0000\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\b\u00a8\u0006\f"}, d2 = {"Lcom/lanvelia/data/RandomData;", "", "()V", "uaStatus", "", "getUaStatus", "()Ljava/lang/String;", "setUaStatus", "(Ljava/lang/String;)V", "toString", "uaStatusObject", "Lcom/lanvelia/data/RandomUaStatus;", "money_sdk_release"}, mv = {1, 1, 16})
public final class RandomData {
    public String uaStatus;

    public final String getUaStatus() {
        return this.uaStatus;
    }

    public final void setUaStatus(String str) {
        this.uaStatus = str;
    }

    public String toString() {
        return "IdiomData(uaStatus=" + this.uaStatus + ')';
    }

    public final RandomUaStatus uaStatusObject() throws JSONException {
        RandomUaStatus randomUaStatus = new RandomUaStatus();
        JSONObject jSONObject = new JSONObject(this.uaStatus);
        randomUaStatus.setAmount(jSONObject.getInt("amount"));
        randomUaStatus.setAwardType(jSONObject.getInt("awardType"));
        randomUaStatus.setDayLimit(jSONObject.getInt("dayLimit"));
        randomUaStatus.setDayTimeSt(jSONObject.getLong("dayTimeSt"));
        randomUaStatus.setCoinMap(jSONObject.optString("coinMap"));
        return randomUaStatus;
    }
}
