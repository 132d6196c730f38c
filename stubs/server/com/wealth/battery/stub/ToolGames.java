package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Game-value rules of the phone tools, all under GameCharge. The charge and wifi pages post their state (chargeState
 * "0" idle, "1" charging or online, "2"/"3" simulated); coins pile up at the state's rate per second of the app's
 * clock (the request's timestamp) up to the daily cap, and an exchange pays them out. A start with {"code":"normal"}
 * (battery check) offers one common award instead, paid by the next exchange; a double with {"code":"custom"} (the
 * charge tip) grants a tip award, paid by the next {"code":"custom"} finish. Without a video an exchange pays half.
 */
final class ToolGames {
    static final double REAL_RATE = 1, MOCK_RATE = 2, ONE_LIMIT = 3000;
    static final int MOCK_TIMES = 3, COMMON_AWARD = 100, TIP_AWARD = 50, TIPS_PER_DAY = 3;

    static final class State {
        String day = "", chargeState = "0";
        double gold;
        int earned, mocks, tips;
        long since;
        boolean common, tip;

        State today() {
            String d = Store.INSTANCE.clock().toLocalDate().toString();
            if (!d.equals(day)) {
                day = d;
                gold = 0;
                earned = mocks = tips = 0;
            }
            return this;
        }

        /** Adds the coins of the time since the last post, at the rate of the state held until now. */
        void accrue(long now) {
            double rate = chargeState.equals("1") ? REAL_RATE : chargeState.equals("0") ? 0 : MOCK_RATE;
            if (since > 0 && now > since) gold = Math.min(ONE_LIMIT - earned, gold + rate * (now - since) / 1000);
            since = now;
        }
    }

    static State state() {
        return Store.INSTANCE.game("GameCharge", State::new).today();
    }

    static void register(StubServer s) {
        GameValueApi.game("GameCharge", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                State st = state();
                st.accrue(c.json.has("timestamp") ? c.json.get("timestamp").getAsLong() : 0);
                st.common = "normal".equals(str(ext, "code"));
                JsonObject data = new JsonObject();
                data.addProperty("valueConfId", "charge-1");
                return charge(data, st);
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                State st = state();
                st.accrue(c.json.has("timestamp") ? c.json.get("timestamp").getAsLong() : 0);
                if ("custom".equals(str(ext, "code"))) {
                    if (!st.tip) throw new StubServer.Failure(11, "今天已达到上限");
                    st.tip = false;
                    JsonObject data = GameValueApi.award(TIP_AWARD);
                    JsonObject extra = new JsonObject();
                    extra.addProperty("type", 1);
                    extra.addProperty("power", 2);
                    data.add("awardExtra", extra);
                    return charge(data, st);
                }
                if (ext.has("exchange")) {
                    int pay = st.common ? COMMON_AWARD : (int) st.gold;
                    if (ext.has("noVideo")) pay /= 2;
                    if (pay <= 0) throw new StubServer.Failure(12, "暂无可领取的收益");
                    if (st.common) st.common = false;
                    else {
                        st.gold = 0;
                        st.earned += pay;
                    }
                    return charge(GameValueApi.award(pay), st);
                }
                String to = str(ext, "chargeState");
                boolean mock = to.equals("2") || to.equals("3");
                if (mock && !st.chargeState.equals("2") && !st.chargeState.equals("3")) {
                    // A simulated charge takes one of the day's tries; with none left the state stays as it was.
                    if (st.mocks >= MOCK_TIMES) to = st.chargeState;
                    else st.mocks++;
                }
                if (!to.isEmpty()) st.chargeState = to;
                return charge(new JsonObject(), st);
            }

            public JsonObject doubled(StubServer.Call c, JsonObject ext) {
                State st = state();
                if (!"custom".equals(str(ext, "code")) || st.tips >= TIPS_PER_DAY) throw new StubServer.Failure(11, "今天已达到上限");
                st.tips++;
                st.tip = true;
                return new JsonObject();
            }
        });
    }

    private static String str(JsonObject ext, String name) {
        return ext.has(name) ? ext.get(name).getAsString() : "";
    }

    /** The data with extensions.gameCharge: coins waiting, caps, tries left, state, rates, the common award if offered. */
    private static JsonObject charge(JsonObject data, State st) {
        JsonObject g = new JsonObject();
        g.addProperty("goldNumber", Math.floor(st.gold * 10) / 10);
        g.addProperty("oneLimit", ONE_LIMIT);
        g.addProperty("limit", st.earned >= ONE_LIMIT ? 1 : 0);
        g.addProperty("remainTimes", MOCK_TIMES - st.mocks);
        g.addProperty("chargeState", st.chargeState);
        JsonArray rates = new JsonArray();
        for (String type : new String[]{"real", "mock"}) {
            JsonObject r = new JsonObject();
            r.addProperty("type", type);
            r.addProperty("rate", type.equals("real") ? REAL_RATE : MOCK_RATE);
            rates.add(r);
        }
        g.add("awards", rates);
        if (st.common) {
            JsonArray common = new JsonArray();
            JsonObject a = new JsonObject();
            a.addProperty("amount", COMMON_AWARD);
            common.add(a);
            g.add("commonAwards", common);
        }
        return GameValueApi.extension(data, "gameCharge", g);
    }
}
