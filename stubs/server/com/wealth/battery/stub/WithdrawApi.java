package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Withdrawals: amount types, withdraw requests checked against the balance (deducted, recorded), the small withdrawal
 * of the day, and the new player's login awards (GameNewPlayerAward) that the withdraw screen shows as tiles.
 */
public final class WithdrawApi {
    /** amount (yuan), coins, fewFlag (once per user), duration (s of play before it), videos of the meal task. */
    private static final double[][] TYPES = {
            {0.3, 3000, 1, 600, 3}, {1, 10000, 0, 600, 3}, {5, 50000, 0, 600, 3}, {10, 100000, 0, 600, 3},
            {20, 200000, 0, 600, 3}, {50, 500000, 0, 600, 3}};
    /** Withdrawals a user may make a day. */
    public static final int PER_DAY = 3;
    /** The small withdrawal of the day: its yuan and its places, shared by all users. */
    static final double SMALL = 0.5;
    static final int SMALL_PLACES = 20;
    /** Login awards: coins and the days of activity each needs. */
    private static final int[][] NEW_PLAYER = {{3000, 1}, {5000, 2}, {10000, 3}};

    static void register(StubServer s) {
        s.on("/api/v1/withdraw/amountTypes", c -> {
            CoreApi.signedIn(c, Store.INSTANCE);
            JsonArray list = new JsonArray();
            for (double[] t : TYPES) {
                JsonObject o = new JsonObject();
                o.addProperty("amount", t[0]);
                o.addProperty("symbol", "CNY");
                o.addProperty("assetType", "GOLD");
                o.addProperty("coinAmount", t[1]);
                o.addProperty("fewFlag", (int) t[2]);
                o.addProperty("times", t[2] == 1 ? (count("few", false) == 0 ? 1 : 0) : Math.max(0, PER_DAY - count(null, true)));
                o.addProperty("duration", (int) t[3]);
                o.addProperty("adTimes", (int) t[4]);
                o.addProperty("thresholdFixed", 20);
                list.add(o);
            }
            return list;
        });
        s.on("/api/v1/withdraw/smallWithdrawals", c -> {
            CoreApi.signedIn(c, Store.INSTANCE);
            int[] small = small();
            JsonObject o = new JsonObject();
            o.addProperty("id", "small-" + Store.INSTANCE.clock().toLocalDate());
            o.addProperty("withdrawAmount", SMALL);
            o.addProperty("withdrawFlag", small[0] > 0 && small[1] == 0 ? 1 : 0);
            o.addProperty("title", "限时" + SMALL + "元");
            o.addProperty("leftCount", small[0]);
            JsonArray list = new JsonArray();
            list.add(o);
            JsonObject data = new JsonObject();
            data.add("acWithdrawResp", list);
            return data;
        });
        s.on("/api/v1/withdraw/request", c -> withdraw(c, c.get("paymentName", "")));
        s.on("/api/v1/withdraw/requestWx", c -> {
            if (!Store.INSTANCE.wechat) throw new StubServer.Failure(20005, "wechat not bound");
            return withdraw(c, "");
        });

        GameValueApi.game("GameNewPlayerAward", new GameValueApi.Game() {
            @Override
            public JsonObject start(StubServer.Call call, JsonObject ext) {
                return newPlayer(new JsonObject());
            }

            /** Claims every award whose day has come: its coins are paid, to be withdrawn from its tile. */
            @Override
            public JsonObject finish(StubServer.Call call, JsonObject ext) {
                String[] taked = taked();
                int sum = 0;
                for (int i = 0; i < NEW_PLAYER.length; i++) {
                    if (taked[i].equals("0") && NEW_PLAYER[i][1] <= activeDay()) {
                        taked[i] = "2";
                        sum += NEW_PLAYER[i][0];
                    }
                }
                if (sum == 0) throw new StubServer.Failure(1, "nothing to claim");
                return newPlayer(GameValueApi.award(sum));
            }
        });
    }

    private static JsonObject withdraw(StubServer.Call c, String name) {
        Store st = Store.INSTANCE;
        if (st.token == null || !st.token.equals(c.headers.get("authorization"))) throw new StubServer.Failure(20001, "no such user");
        String type = c.get("paymentTypeCode", "");
        if (!type.equals("Wechat") && !type.equals("Zhifubao")) throw new StubServer.Failure(20005, "payment type " + type);
        double amount;
        try {
            amount = Double.parseDouble(c.get("paymentAmount", ""));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(20003, "amount");
        }
        if (!(amount > 0)) throw new StubServer.Failure(20003, "amount");
        String id = c.get("acWithdrawId", null);
        int coins;
        String kind;
        Runnable take;
        if ("GameNewPlayerAward".equals(c.get("gameCode", ""))) {
            int i = id == null ? -1 : Integer.parseInt(id) - 1;
            String[] taked = taked();
            if (i < 0 || i >= NEW_PLAYER.length || Math.abs(NEW_PLAYER[i][0] / 10000.0 - amount) > 1e-6) throw new StubServer.Failure(20003, "award amount");
            if (!taked[i].equals("2")) throw new StubServer.Failure(20006, "award not claimed or taken");
            coins = NEW_PLAYER[i][0];
            kind = "award";
            take = () -> taked[i] = "1";
        } else if (id != null) {
            int[] small = small();
            if (!id.equals("small-" + Store.INSTANCE.clock().toLocalDate()) || amount != SMALL) throw new StubServer.Failure(20003, "small withdrawal");
            if (small[0] <= 0 || small[1] > 0) throw new StubServer.Failure(20002, "小额提现名额已用完");
            coins = (int) Math.round(SMALL * 10000);
            kind = "small";
            take = () -> {
                small[0]--;
                small[1] = 1;
            };
        } else {
            double[] t = null;
            for (double[] row : TYPES) if (Math.abs(row[0] - amount) < 1e-6) t = row;
            if (t == null) throw new StubServer.Failure(20000, "no quota for " + amount);
            kind = t[2] == 1 ? "few" : "plain";
            if (t[2] == 1 && count("few", false) > 0) throw new StubServer.Failure(20006, "new-user amount taken");
            coins = (int) t[1];
            take = () -> { };
        }
        if (count(null, true) >= PER_DAY) throw new StubServer.Failure(20008, "over today");
        if (st.gold < coins) throw new StubServer.Failure(20004, "not enough gold");
        take.run();
        st.addGold(-coins);
        st.withdrawn += amount;
        Map<String, Object> w = new HashMap<>();
        w.put("paymentTypeCode", type);
        w.put("paymentAccount", c.get("paymentAccount", ""));
        w.put("paymentName", name);
        w.put("amount", amount);
        w.put("kind", kind);
        w.put("day", Store.INSTANCE.clock().toLocalDate().toString());
        st.withdrawals.add(w);
        JsonObject data = new JsonObject();
        data.addProperty("amount", String.valueOf(amount));
        return data;
    }

    /** Withdrawals of this kind (few, award, small, plain; null: any) ever, or only today's. */
    private static int count(String kind, boolean today) {
        int n = 0;
        for (Map<String, Object> w : Store.INSTANCE.withdrawals) {
            if ((kind == null || kind.equals(w.get("kind"))) && (!today || Store.INSTANCE.clock().toLocalDate().toString().equals(w.get("day")))) n++;
        }
        return n;
    }

    /** Today's small withdrawal: places left, and 1 once this user took one. */
    private static int[] small() {
        Object[] day = Store.INSTANCE.game("smallWithdrawal", () -> new Object[]{"", null});
        if (!Store.INSTANCE.clock().toLocalDate().toString().equals(day[0])) {
            day[0] = Store.INSTANCE.clock().toLocalDate().toString();
            day[1] = new int[]{SMALL_PLACES, 0};
        }
        return (int[]) day[1];
    }

    /** Per login award: "0" not claimed, "2" claimed (its coins paid), "1" withdrawn. */
    private static String[] taked() {
        return Store.INSTANCE.game("GameNewPlayerAward", () -> new String[]{"0", "0", "0"});
    }

    private static int activeDay() {
        return 1 + (int) ((Store.INSTANCE.now() - Store.INSTANCE.createTime) / 86_400_000L);
    }

    private static JsonObject newPlayer(JsonObject data) {
        String[] taked = taked();
        JsonArray awards = new JsonArray();
        for (int i = 0; i < NEW_PLAYER.length; i++) {
            JsonObject award = new JsonObject();
            award.addProperty("id", String.valueOf(i + 1));
            award.addProperty("amount", NEW_PLAYER[i][0]);
            award.addProperty("frequency", String.valueOf(NEW_PLAYER[i][1]));
            award.addProperty("amountType", 2);
            JsonObject a = new JsonObject();
            // the app reads "0" as not exchanged (its tile shown, the claim sent again), "1" as exchanged
            a.addProperty("taked", taked[i].equals("1") ? "1" : "0");
            a.add("award", award);
            awards.add(a);
        }
        JsonObject ext = new JsonObject();
        ext.add("awards", awards);
        GameValueApi.extension(data, "gameNewPlayerAward", ext);
        JsonObject user = new JsonObject();
        user.addProperty("activeDay", activeDay());
        JsonObject exts = new JsonObject();
        exts.add("userInfo", user);
        data.add("exts", exts);
        return data;
    }
}
