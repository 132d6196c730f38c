package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Game-value rules of the red-envelope rain. A rain falls on every hour (of the server's clock) for ROUND_SECONDS. A
 * start without extensions is the config (seconds to the next rain); with them, the
 * envelopes of the rain falling now (none when no rain falls). Opening one (finish) adds its amount, in 1/10000 yuan,
 * to the cash won, which the WeChat withdraw of gameCode GameRedEnvelopeRain pays out. A round with no envelope
 * opened earns a consolation of coins (GameEvents_LH__redEnvelopeRain: start shows it, finish pays it, once).
 */
final class RainGames {
    static final String RAIN = "GameRedEnvelopeRain";
    static final String EVENT = "GameEvents_LH__redEnvelopeRain";
    private static final String WITHDRAW = "/api/v1/withdraw/requestWx";
    private static final long HOUR = 3_600_000L;
    private static final int ROUND_SECONDS = 60, INTERVAL = 8, COUNT = 5, CONSOLATION_PER_ENVELOPE = 50;

    /** The last round asked for: its envelopes by award id (amount 0 = already handed out), those opened. */
    static final class Rain {
        long volume = -1;
        final Map<String, Integer> envelopes = new LinkedHashMap<>();
        final Set<String> opened = new HashSet<>();
        boolean consoled;
        /** Cash won and not yet withdrawn, in 1/10000 yuan. */
        int won;
    }

    static void register(StubServer s) {
        GameValueApi.game(RAIN, new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return round(c, ext);
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                return open(ext);
            }
        });
        GameValueApi.game(EVENT, new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                JsonObject award = new JsonObject();
                award.addProperty("amount", consolable(rain()) ? consolation(rain()) : 0);
                JsonObject event = new JsonObject();
                event.add("award", award);
                return GameValueApi.extension(new JsonObject(), "gameEvents_LH__redEnvelopeRain", event);
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                Rain r = rain();
                if (!consolable(r)) throw new StubServer.Failure(2, "本场没有可领的奖励");
                r.consoled = true;
                return GameValueApi.award(consolation(r));
            }
        });
        StubServer.Api others = s.route(WITHDRAW);
        s.on(WITHDRAW, c -> {
            if (RAIN.equals(c.get("gameCode", ""))) return withdraw(c);
            if (others == null) throw new StubServer.Failure(404, "no such path");
            return others.call(c);
        });
    }

    private static Rain rain() {
        return Store.INSTANCE.game(RAIN, Rain::new);
    }

    private static JsonObject round(StubServer.Call c, JsonObject ext) {
        long now = Store.INSTANCE.now();
        long start = now - now % HOUR;
        JsonObject config = new JsonObject();
        config.addProperty("countdown", (start + HOUR - now + 999) / 1000);
        config.addProperty("roundEnvelopeInterval", INTERVAL);
        config.addProperty("roundMaxEnvelopeCount", COUNT);
        config.addProperty("timeConfig", "每天每个整点开始，每场" + ROUND_SECONDS + "秒");
        StringBuilder hours = new StringBuilder("0");
        for (int h = 1; h < 24; h++) hours.append(',').append(h);
        config.addProperty("redEnvelopeTime", hours.toString());
        JsonArray awards = new JsonArray();
        if (c.json.has("extensions") && now - start < ROUND_SECONDS * 1000L) {
            Rain r = rain();
            if (r.volume != start / 1000) {
                r.volume = start / 1000;
                r.envelopes.clear();
                r.opened.clear();
                r.consoled = false;
                int count = Math.min(COUNT, ext.has("redEnvelopeCount") ? ext.get("redEnvelopeCount").getAsInt() : COUNT);
                Random random = new Random(start);
                // the last envelope of a rain is always gone when the user gets to it
                for (int i = 0; i < count; i++) r.envelopes.put(r.volume + "-" + i, i == count - 1 ? 0 : 500 + 100 * random.nextInt(26));
            }
            int id = 0;
            for (Map.Entry<String, Integer> e : r.envelopes.entrySet()) {
                JsonObject packet = new JsonObject();
                packet.addProperty("id", String.valueOf(id++));
                packet.addProperty("redEnvelopeAwardId", e.getKey());
                if (e.getValue() > 0) {
                    JsonObject award = new JsonObject();
                    award.addProperty("amount", e.getValue());
                    packet.add("award", award);
                }
                awards.add(packet);
            }
            config.addProperty("volume", r.volume);
            config.addProperty("roundRemainingTime", (start + ROUND_SECONDS * 1000L - now) / 1000);
        }
        config.add("awards", awards);
        return GameValueApi.extension(new JsonObject(), "gameRedEnvelopeRain", config);
    }

    private static JsonObject open(JsonObject ext) {
        Rain r = rain();
        String id = ext.has("redEnvelopeAwardId") ? ext.get("redEnvelopeAwardId").getAsString() : "";
        Integer amount = r.envelopes.get(id);
        if (amount == null || amount == 0) throw new StubServer.Failure(2, "红包不存在");
        if (!r.opened.add(id)) throw new StubServer.Failure(3, "红包已经打开过了");
        r.won += amount;
        JsonObject data = new JsonObject();
        JsonArray awards = new JsonArray();
        JsonObject award = new JsonObject();
        award.addProperty("amount", amount);
        awards.add(award);
        data.add("awards", awards);
        return data;
    }

    private static boolean consolable(Rain r) {
        return r.volume >= 0 && r.opened.isEmpty() && !r.consoled;
    }

    private static int consolation(Rain r) {
        return CONSOLATION_PER_ENVELOPE * r.envelopes.size();
    }

    /** Pays the rain's cash to WeChat: the user must be bound to WeChat and the amount within the cash won. */
    private static JsonObject withdraw(StubServer.Call c) {
        Store st = Store.INSTANCE;
        if (!st.wechat) throw new StubServer.Failure(20001, "该用户没有绑定微信");
        Rain r = rain();
        int amount = (int) Math.round(Double.parseDouble(c.get("paymentAmount", "0")) * 10000);
        if (amount <= 0 || amount > r.won) throw new StubServer.Failure(20003, "超出抢到的红包金额");
        r.won -= amount;
        st.withdrawn += amount / 10000.0;
        Map<String, Object> w = new HashMap<>();
        w.put("paymentTypeCode", c.get("paymentTypeCode", ""));
        w.put("amount", amount / 10000.0);
        w.put("gameCode", RAIN);
        st.withdrawals.add(w);
        JsonObject data = new JsonObject();
        data.addProperty("amount", String.format("%.2f", amount / 10000.0));
        return data;
    }
}
