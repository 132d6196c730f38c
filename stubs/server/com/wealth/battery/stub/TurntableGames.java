package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Game-value rules of the turntable: GameTurnTable__new gives the wheel's slices and today's spins (start) and spins it
 * (finish: the server picks the prize by the slices' weights and pays it); GamePassAward gives the extra red packets
 * that today's spin count unlocks, and pays one (half without its video).
 */
public final class TurntableGames {
    /** Spins a day. */
    public static final int SPINS = 10;
    /** Slices: id, awardType (1 shows a gift), showType (icon), coins, worth (yuan, the app marks the five highest), weight. */
    private static final double[][] SLICES = {
            {1, 0, 0, 50, 0.05, 30}, {2, 0, 1, 1000000, 100, 1}, {3, 0, 0, 100, 0.1, 25}, {4, 1, 2, 5000, 20, 2},
            {5, 0, 0, 200, 0.2, 20}, {6, 0, 1, 2000, 1, 5}, {7, 0, 0, 300, 0.3, 12}, {8, 1, 2, 1000, 0.5, 5}};
    /** Extra red packets: spins needed, coins. */
    private static final int[][] PACKETS = {{3, 500}, {6, 1000}, {10, 2000}};
    private static final Random RANDOM = new Random();

    /** Today's turntable: spins made, packet levels taken. */
    public static final class Day {
        String date = Store.INSTANCE.clock().toLocalDate().toString();
        public int spins;
        public final Set<Integer> taken = new HashSet<>();
    }

    public static Day today() {
        Day d = Store.INSTANCE.game("GameTurnTable__new", Day::new);
        if (!d.date.equals(Store.INSTANCE.clock().toLocalDate().toString())) {
            d.date = Store.INSTANCE.clock().toLocalDate().toString();
            d.spins = 0;
            d.taken.clear();
        }
        return d;
    }

    static void register(StubServer s) {
        GameValueApi.game("GameTurnTable__new", new GameValueApi.Game() {
            @Override
            public JsonObject start(StubServer.Call call, JsonObject ext) {
                JsonObject data = state(new JsonObject());
                JsonArray awards = new JsonArray();
                for (double[] slice : SLICES) awards.add(slice(slice));
                data.add("awards", awards);
                return data;
            }

            @Override
            public JsonObject finish(StubServer.Call call, JsonObject ext) {
                Day d = today();
                if (d.spins >= SPINS) throw new StubServer.Failure(1, "今日次数已用完，明天再来");
                double total = 0;
                for (double[] slice : SLICES) total += slice[5];
                double r = RANDOM.nextDouble() * total;
                double[] prize = SLICES[SLICES.length - 1];
                for (double[] slice : SLICES) {
                    if ((r -= slice[5]) < 0) {
                        prize = slice;
                        break;
                    }
                }
                d.spins++;
                JsonObject data = state(GameValueApi.award((int) prize[3]));
                data.getAsJsonArray("awards").set(0, slice(prize));
                return data;
            }
        });
        GameValueApi.game("GamePassAward", new GameValueApi.Game() {
            @Override
            public JsonObject start(StubServer.Call call, JsonObject ext) {
                return packets(new JsonObject());
            }

            @Override
            public JsonObject finish(StubServer.Call call, JsonObject ext) {
                Day d = today();
                int level = ext.has("level") ? ext.get("level").getAsInt() : 0;
                for (int[] p : PACKETS) {
                    if (p[0] != level) continue;
                    if (d.spins < level) throw new StubServer.Failure(1, "还差" + (level - d.spins) + "次");
                    if (!d.taken.add(level)) throw new StubServer.Failure(2, "已领取");
                    return packets(GameValueApi.award(ext.has("noVideo") ? p[1] / 2 : p[1]));
                }
                throw new StubServer.Failure(3, "no packet at level " + level);
            }
        });
    }

    private static JsonObject state(JsonObject data) {
        data.addProperty("currentLevel", today().spins);
        data.addProperty("totalLevel", SPINS);
        data.addProperty("countdown", 0);
        data.addProperty("valueConfId", "turntable-1");
        return data;
    }

    private static JsonObject slice(double[] s) {
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf((int) s[0]));
        a.addProperty("awardType", (int) s[1]);
        a.addProperty("showType", (int) s[2]);
        a.addProperty("title", (int) s[3] + "金币");
        a.addProperty("amount", (int) s[3]);
        a.addProperty("worth", s[4]);
        return a;
    }

    private static JsonObject packets(JsonObject data) {
        Day d = today();
        JsonArray list = new JsonArray();
        for (int[] p : PACKETS) {
            JsonObject o = new JsonObject();
            o.addProperty("level", p[0]);
            o.addProperty("amount", p[1]);
            o.addProperty("taked", d.taken.contains(p[0]) ? 1 : 0);
            list.add(o);
        }
        return GameValueApi.extension(data, "gamePassAward", list);
    }
}
