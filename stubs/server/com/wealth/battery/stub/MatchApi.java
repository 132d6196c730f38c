package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The walking challenge: one period a day per level (1: 3000 steps, free; 2: 8000 steps, 1000 coins). The user signs
 * up for tomorrow's period, uploads steps during it, and once its day is over it settles: the pool is shared by all
 * who reached the target. The other entrants are virtual, computed from the period. Also the
 * tracking path that the vouchers share (activityId 47 goes to VoucherApi).
 */
public final class MatchApi {
    static final int[] TARGET = {0, 3000, 8000};
    static final int[] COST = {0, 0, 1000};

    /** The user's entry in one period. award: -1 until settled. */
    public static final class Entry {
        public int level, period, steps, award = -1;
        public boolean claimed;

        String id() {
            return "e" + level + "-" + period;
        }
    }

    public static final class State {
        public final List<Entry> entries = new ArrayList<>();

        public int today() {
            return (int) Store.INSTANCE.clock().toLocalDate().toEpochDay() - 20000;
        }

        Entry entry(int level, int period) {
            for (Entry e : entries) if (e.level == level && e.period == period) return e;
            return null;
        }

        public Entry join(int level, int period) {
            Entry e = new Entry();
            e.level = level;
            e.period = period;
            entries.add(e);
            return e;
        }
    }

    public static State state() {
        return Store.INSTANCE.game("match", State::new);
    }

    static int others(int level, int period) {
        return 30 + (period * 7 + level) % 20;
    }

    static int finishers(State st, int level, int period) {
        Entry e = st.entry(level, period);
        return others(level, period) / (level + 1) + (e != null && e.steps >= TARGET[level] ? 1 : 0);
    }

    static int people(State st, int level, int period) {
        return others(level, period) + (st.entry(level, period) != null ? 1 : 0);
    }

    static int pool(State st, int level, int period) {
        return people(st, level, period) * (level == 1 ? 100 : COST[2]);
    }

    static void register(StubServer s) {
        s.on("/api/v1/dbs/getCurrentDbs", c -> {
            State st = settle();
            int level = c.getInt("type", 1), today = st.today();
            JsonObject d = new JsonObject();
            d.add("dbs", period(st, level, today + 1));
            d.add("dbsUser", user(st.entry(level, today + 1)));
            d.add("todayDbs", period(st, level, today));
            d.add("todayDbsUser", user(st.entry(level, today)));
            Entry last = st.entry(level, today - 1);
            if (last != null) {
                JsonObject a = new JsonObject();
                a.addProperty("dbsId", level + "-" + last.period);
                a.addProperty("dbsUserId", last.id());
                a.addProperty("status", last.award > 0 ? 1 : 0);
                a.addProperty("awardAmount", last.award);
                d.add("lastAward", a);
            }
            return d;
        });
        s.on("/api/v1/dbs/summary", c -> {
            int level = c.getInt("type", 1), joined = 0, finished = 0, total = 0;
            for (Entry e : settle().entries) {
                if (e.level != level) continue;
                joined++;
                if (e.award > 0) {
                    finished++;
                    total += e.award;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("joinCount", joined);
            d.addProperty("finishCount", finished);
            d.addProperty("totalAward", total);
            return d;
        });
        s.on("/api/v1/dbs/list", c -> {
            State st = settle();
            int level = c.getInt("type", 1), size = c.getInt("pageSize", 20), skip = (c.getInt("pageNum", 1) - 1) * size;
            JsonArray list = new JsonArray();
            List<Entry> mine = new ArrayList<>();
            for (Entry e : st.entries) if (e.level == level) mine.add(e);
            mine.sort((a, b) -> b.period - a.period);
            for (Entry e : mine.subList(Math.min(skip, mine.size()), Math.min(skip + size, mine.size()))) {
                JsonObject m = new JsonObject();
                m.addProperty("period", e.period);
                m.addProperty("totalTargetPeopleCount", finishers(st, level, e.period));
                m.addProperty("awardAmount", Math.max(e.award, 0));
                m.addProperty("totalCoin", String.valueOf(pool(st, level, e.period)));
                m.addProperty("canGetAward", e.award > 0 && !e.claimed ? 1 : 0);
                m.addProperty("finishFlag", e.period > st.today() ? 0 : e.period == st.today() ? 1 : 2);
                m.addProperty("dbsUserId", e.id());
                list.add(m);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return d;
        });
        s.on("/api/v1/ua/tracking", c -> {
            JsonObject ua = JsonParser.parseString(c.get("uaStatus", "{}")).getAsJsonObject();
            if ("47".equals(c.get("activityId", ""))) return VoucherApi.track(ua);
            return track(settle(), ua);
        });
    }

    private static JsonObject track(State st, JsonObject ua) {
        String type = ua.has("reqType") ? ua.get("reqType").getAsString() : "";
        int today = st.today();
        if (type.equals("1")) {
            int level = ua.has("dbsType") ? ua.get("dbsType").getAsInt() : 1;
            if (!(level + "-" + (today + 1)).equals(ua.has("dbsId") ? ua.get("dbsId").getAsString() : "")) throw new StubServer.Failure(3001, "本期报名已截止");
            if (st.entry(level, today + 1) != null) throw new StubServer.Failure(3002, "已报名本期挑战赛");
            if (Store.INSTANCE.gold < COST[level]) throw new StubServer.Failure(3003, "金币不足，报名需要" + COST[level] + "金币");
            Store.INSTANCE.addGold(-COST[level]);
            st.join(level, today + 1);
        } else if (type.equals("2")) {
            String id = ua.has("dbsUserId") ? ua.get("dbsUserId").getAsString() : "";
            Entry e = null;
            for (Entry x : st.entries) if (x.id().equals(id)) e = x;
            if (e == null || e.award <= 0) throw new StubServer.Failure(3004, "没有可领取的奖励");
            if (e.claimed) throw new StubServer.Failure(3005, "奖励已领取");
            e.claimed = true;
            Store.INSTANCE.addGold(e.award);
        } else if (type.equals("3")) {
            String id = ua.has("dbsId") ? ua.get("dbsId").getAsString() : "";
            Entry e = null;
            for (int level = 1; level <= 2; level++) if (id.equals(level + "-" + today)) e = st.entry(level, today);
            if (e == null) throw new StubServer.Failure(3006, "未参加今日挑战赛");
            e.steps = Math.max(e.steps, ua.has("step") ? ua.get("step").getAsInt() : 0);
        } else {
            throw new StubServer.Failure(3000, "unknown reqType");
        }
        return new JsonObject();
    }

    /** Settles every entry whose day is over: a share of the pool if it reached the target, else 0. */
    private static State settle() {
        State st = state();
        for (Entry e : st.entries) {
            if (e.award >= 0 || e.period >= st.today()) continue;
            e.award = e.steps >= TARGET[e.level] ? pool(st, e.level, e.period) / finishers(st, e.level, e.period) : 0;
        }
        return st;
    }

    private static JsonObject period(State st, int level, int period) {
        boolean begun = period <= st.today();
        int done = begun ? finishers(st, level, period) : 0;
        JsonObject p = new JsonObject();
        p.addProperty("id", level + "-" + period);
        p.addProperty("period", period);
        p.addProperty("totalCoin", String.valueOf(pool(st, level, period)));
        p.addProperty("totalPeopleCount", String.valueOf(people(st, level, period)));
        p.addProperty("ticketCost", COST[level]);
        p.addProperty("realAward", String.valueOf(pool(st, level, period) / Math.max(done, 1)));
        p.addProperty("totalTargetPeopleCount", done);
        return p;
    }

    private static JsonObject user(Entry e) {
        if (e == null) return null;
        JsonObject u = new JsonObject();
        u.addProperty("dbsId", e.level + "-" + e.period);
        u.addProperty("currentIndex", e.steps);
        return u;
    }
}
