package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The welfare vouchers: one period a day of the server's clock, drawn when its day is over. A bet gives the user the
 * period's next voucher number (at most two a period); the draw picks WINNERS numbers among all the period's vouchers
 * (the others' are virtual, computed from the period). A joined user who did not win may take a consolation prize once.
 */
public final class VoucherApi {
    static final int MAX = 2, WINNERS = 3, PRIZE = 100;

    public static final class State {
        /** The last period the activity runs; later ones are not listed. */
        public int lastPeriod = Integer.MAX_VALUE;
        /** The user's voucher numbers per period. */
        public final Map<Integer, List<Integer>> vouchers = new HashMap<>();
        /** Periods whose consolation prize was taken. */
        public final Set<Integer> consoled = new HashSet<>();

        public int today() {
            return (int) Store.INSTANCE.clock().toLocalDate().toEpochDay() - 20000;
        }

        List<Integer> mine(int period) {
            return vouchers.computeIfAbsent(period, k -> new ArrayList<>());
        }
    }

    /** A period runs on its day from 00:00 to 23:59 of the server's clock. */
    static boolean running(State st, int p) {
        return p == st.today() && Store.INSTANCE.clock().toLocalTime().isBefore(LocalTime.of(23, 59));
    }

    public static State state() {
        return Store.INSTANCE.game("voucher", State::new);
    }

    static int others(int period) {
        return 500 + period * 37 % 300;
    }

    /** The drawn voucher numbers of a period whose day is over. */
    static Set<Integer> draw(State st, int period) {
        int total = others(period) * 3 / 2 + st.mine(period).size();
        Random r = new Random(period);
        Set<Integer> won = new HashSet<>();
        while (won.size() < Math.min(WINNERS, total)) won.add(1 + r.nextInt(total));
        return won;
    }

    static void register(StubServer s) {
        s.on("/api/v1/voucher/getVoucherList", c -> {
            State st = state();
            JsonArray list = new JsonArray();
            for (int p = st.today(); p <= Math.min(st.today() + 1, st.lastPeriod); p++) list.add(record(st, p));
            JsonObject d = new JsonObject();
            d.add("voucherRecordResps", list);
            return d;
        });
        s.on("/api/v1/voucher/getTopTip", c -> {
            JsonArray names = new JsonArray();
            int last = state().today() - 1;
            for (int n : draw(state(), last)) {
                names.add((state().mine(last).contains(n) ? "我" : "用户" + (n * 7919 % 9000 + 1000)) + " 抽中第" + last + "期福利奖");
            }
            JsonObject d = new JsonObject();
            d.add("usernames", names);
            return d;
        });
        s.on("/api/v1/voucher/getBeforeInfo", c -> {
            State st = state();
            int p = period(c) - 1;
            JsonObject info = new JsonObject();
            info.addProperty("awardId", "a" + p);
            info.addProperty("joinFlag", st.mine(p).isEmpty() ? 0 : 1);
            info.addProperty("prizeFlag", won(st, p) ? 1 : 0);
            info.addProperty("getFlag", st.consoled.contains(p) ? 1 : 0);
            info.addProperty("prize", PRIZE + "金币");
            JsonObject d = new JsonObject();
            d.add("getBeforeInfoResp", info);
            return d;
        });
        s.on("/api/v1/voucher/bet", c -> {
            State st = state();
            if (!running(st, period(c))) throw new StubServer.Failure(4002, "本期已结束");
            List<Integer> mine = st.mine(st.today());
            if (mine.size() >= MAX) throw new StubServer.Failure(4003, "每期最多领取" + MAX + "张福利券");
            mine.add(others(st.today()) * 3 / 2 + mine.size() + 1);
            return new JsonObject();
        });
    }

    /** Tracking with activityId 47: reqType 1 takes the consolation prize of awardId's period. */
    static JsonObject track(JsonObject ua) {
        State st = state();
        String award = ua.has("awardId") ? ua.get("awardId").getAsString() : "";
        if (!ua.has("reqType") || !"1".equals(ua.get("reqType").getAsString()) || !award.matches("a-?\\d+")) {
            throw new StubServer.Failure(4004, "参数错误");
        }
        int p = Integer.parseInt(award.substring(1));
        if (p >= st.today() || st.mine(p).isEmpty() || won(st, p)) throw new StubServer.Failure(4005, "没有可领取的奖励");
        if (!st.consoled.add(p)) throw new StubServer.Failure(4006, "奖励已领取");
        Store.INSTANCE.addGold(PRIZE);
        return new JsonObject();
    }

    private static boolean won(State st, int p) {
        if (p >= st.today()) return false;
        for (int n : draw(st, p)) if (st.mine(p).contains(n)) return true;
        return false;
    }

    private static int period(StubServer.Call c) {
        String id = c.get("voucherRecordId", "");
        if (!id.matches("v-?\\d+")) throw new StubServer.Failure(4001, "没有这一期");
        return Integer.parseInt(id.substring(1));
    }

    private static JsonObject record(State st, int p) {
        LocalDate day = Store.INSTANCE.clock().toLocalDate().plusDays(p - st.today());
        JsonObject r = new JsonObject();
        r.addProperty("id", "v" + p);
        r.addProperty("status", running(st, p) ? 1 : 0);
        r.addProperty("period", p);
        r.addProperty("startTime", day + " 00:00");
        r.addProperty("endTime", day + " 23:59");
        r.addProperty("countDown", Math.max(0, day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                - Store.INSTANCE.clock().atZone(ZoneId.systemDefault()).toEpochSecond()));
        r.addProperty("virtualPc", others(p) + (st.mine(p).isEmpty() ? 0 : 1));
        r.addProperty("virtualTc", others(p) * 3 / 2 + st.mine(p).size());
        JsonArray users = new JsonArray();
        for (int n : st.mine(p)) {
            JsonObject u = new JsonObject();
            u.addProperty("voucherNum", String.format("%d%05d", p, n));
            users.add(u);
        }
        r.add("voucherUserResps", users);
        return r;
    }
}
