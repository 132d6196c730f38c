package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

/**
 * Game-value rules of the "me" tab. Sign-in: a 7-day cycle of ordinary sign-ins, one a day, that starts over after
 * day 7 or a missed day; from day 2 of a cycle also three red packets (advanced sign-ins) a day, five minutes apart,
 * each paid only after its video. Invite friends: the user's code and link, codes of other users entered once, and
 * the awards of friends who joined with the user's code.
 */
public final class UserGames {
    static final int[] NORMAL = {100, 150, 200, 250, 300, 400, 888}, HIGH = {300, 350, 400, 450, 500, 600, 2000};
    static final int PACKETS = 3, PACKET_WAIT = 300, ENTER_AWARD = 1000, FRIEND_AWARD = 3000;
    /** Invite codes of other users. */
    static final String[] CODES = {"K7Q2MX", "P3ZT8A", "W9D4LC"};

    /** The user's sign-in and invite state; days are epoch days. */
    public static final class State {
        /** Day of the last ordinary sign-in and the days signed in a row up to it. */
        public long lastDay = -9;
        public int streak;
        /** Red packets opened on packetDay, and when the next one opens (epoch ms). */
        public long packetDay = -9, nextPacket;
        int packets;
        String enteredCode;
        /** Friends who joined with the user's code and whose award is not taken yet. */
        public int newFriends;
    }

    public static State state() {
        return Store.INSTANCE.game("user", State::new);
    }

    static void register(StubServer s) {
        GameValueApi.game("GameHighSignin__Normal", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return sign(new JsonObject());
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                State st = state();
                long today = today();
                if (st.lastDay == today) throw new StubServer.Failure(3, "今日已签到");
                int day = day(st, today);
                st.lastDay = today;
                st.streak = day;
                return sign(GameValueApi.award(NORMAL[day - 1]));
            }
        });
        GameValueApi.game("GameHighSignin", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return sign(new JsonObject());
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                State st = state();
                long today = today();
                if (packetsLeft(st, today) == 0) throw new StubServer.Failure(4, "今日红包已领完");
                if (Store.INSTANCE.now() < st.nextPacket) throw new StubServer.Failure(5, "红包还未开启");
                // The together sign-in settles its ordinary part first: the day is then today's
                int day = st.lastDay == today ? st.streak : day(st, today);
                if (ext.has("noVideo")) return sign(GameValueApi.award(0));
                st.packetDay = today;
                st.packets++;
                st.nextPacket = Store.INSTANCE.now() + PACKET_WAIT * 1000L;
                return sign(GameValueApi.award(HIGH[day - 1]));
            }
        });
        s.on("/api/v1/activity/invite/getInviteInfo", c -> {
            JsonObject invitation = new JsonObject();
            invitation.addProperty("inviteCode", code());
            invitation.addProperty("inviteLink", "https://invite.example/join?code=" + code());
            JsonObject data = new JsonObject();
            data.add("invitation", invitation);
            return data;
        });
        s.on("/api/v1/activity/invite/enterCode", c -> {
            State st = state();
            String entered = c.get("inviteCode", "").trim().toUpperCase();
            if (st.enteredCode != null) throw new StubServer.Failure(12, "已填写过邀请码");
            if (entered.equals(code())) throw new StubServer.Failure(13, "不能填写自己的邀请码");
            if (!java.util.Arrays.asList(CODES).contains(entered)) throw new StubServer.Failure(11, "invite code is not exist[null]");
            st.enteredCode = entered;
            return GameValueApi.award(ENTER_AWARD);
        });
        s.on("/api/v1/activity/invite/getAwards", c -> {
            State st = state();
            int friends = st.newFriends;
            st.newFriends = 0;
            return friends == 0 ? new JsonObject() : GameValueApi.award(friends * FRIEND_AWARD);
        });
    }

    /** The user's invite code, from their account. */
    static String code() {
        if (Store.INSTANCE.uk == null) throw new StubServer.Failure(401, "未登录");
        return Integer.toString(Math.abs(Store.INSTANCE.uk.hashCode()) % 2_000_000_000, 36).toUpperCase();
    }

    /** The epoch day of the server's clock. */
    static long today() {
        return Store.INSTANCE.clock().toLocalDate().toEpochDay();
    }

    /** Today's day of the cycle: the next after yesterday's sign-in, else day 1. */
    static int day(State st, long today) {
        if (st.lastDay == today) return st.streak;
        return st.lastDay == today - 1 && st.streak < 7 ? st.streak + 1 : 1;
    }

    static int packetsLeft(State st, long today) {
        if (day(st, today) < 2) return 0;
        return PACKETS - (st.packetDay == today ? st.packets : 0);
    }

    /** Both sign-in extensions, and the seconds until the next red packet opens or, else, until tomorrow. */
    static JsonObject sign(JsonObject data) {
        State st = state();
        long today = today();
        int day = day(st, today), left = packetsLeft(st, today);
        GameValueApi.extension(data, "gameHighSignin__Normal", cycle(day, st.lastDay == today ? 0 : 1, NORMAL));
        GameValueApi.extension(data, "gameHighSignin", cycle(day, left, HIGH));
        long wait = st.lastDay == today && left > 0 ? Math.max(0, st.nextPacket - Store.INSTANCE.now()) / 1000
                : Store.INSTANCE.clock().toLocalTime().until(LocalTime.MAX, ChronoUnit.SECONDS) + 1;
        data.addProperty("nextCountdown", wait);
        return data;
    }

    static JsonObject cycle(int day, int remaining, int[] amounts) {
        JsonArray awards = new JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("day", i + 1);
            a.addProperty("amount", amounts[i]);
            awards.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("currentDay", day);
        o.addProperty("remainingTimes", remaining);
        o.add("awards", awards);
        return o;
    }
}
