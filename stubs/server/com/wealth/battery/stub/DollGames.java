package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

/**
 * Game-value rules of the doll machine (GameDoll, all through start). Each day brings
 * TRIES tries and VIDEO_TRIES more by video ({"dollType":1,"addTimes":n}); a round's result ({"dollType":2,"addGold",
 * "addPoint","double"}) takes a try, pays the gold caught (twice with double) and adds the points to the day's energy,
 * which opens the energy boxes in turn and pays their coins. Every answer carries the machine: gameDoll.
 */
final class DollGames {
    static final String DOLL = "GameDoll";
    private static final int TRIES = 3, VIDEO_TRIES = 2;
    private static final int[] BOX_ENERGY = {10, 30, 60}, BOX_GOLD = {100, 300, 600};
    /** The presents in the machine: {type, packageType, amount}; types 1 gold, 2 points, 3-6 the buffs. */
    private static final int[][] PRESENTS = {{2, 1, 1}, {2, 2, 3}, {1, 1, 10}, {1, 2, 20}, {1, 3, 50},
            {3, 0, 0}, {4, 0, 0}, {5, 0, 0}, {6, 0, 0}};

    static final class Doll {
        LocalDate day;
        int leftTimes, videoTimes, haveEnergy;
        final boolean[] taken = new boolean[BOX_ENERGY.length];
    }

    static void register(StubServer s) {
        GameValueApi.game(DOLL, new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                Doll d = today(c);
                int type = ext.has("dollType") ? ext.get("dollType").getAsInt() : 0;
                JsonObject data = new JsonObject();
                if (type == 1) {
                    if (d.videoTimes <= 0) throw new StubServer.Failure(2, "今日看视频的次数已用完");
                    d.videoTimes--;
                    d.leftTimes += ext.has("addTimes") ? ext.get("addTimes").getAsInt() : 1;
                } else if (type == 2) {
                    if (d.leftTimes <= 0) throw new StubServer.Failure(3, "今日次数已用完");
                    d.leftTimes--;
                    int times = ext.has("double") && ext.get("double").getAsInt() == 1 ? 2 : 1;
                    int gold = Math.max(0, ext.has("addGold") ? ext.get("addGold").getAsInt() : 0) * times;
                    d.haveEnergy += Math.max(0, ext.has("addPoint") ? ext.get("addPoint").getAsInt() : 0) * times;
                    for (int i = 0; i < BOX_ENERGY.length; i++) {
                        if (!d.taken[i] && d.haveEnergy >= BOX_ENERGY[i]) {
                            d.taken[i] = true;
                            gold += BOX_GOLD[i];
                        }
                    }
                    data = GameValueApi.award(gold);
                }
                return GameValueApi.extension(data, "gameDoll", machine(d));
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                throw new StubServer.Failure(1, "no finish for this game");
            }
        });
    }

    private static Doll today(StubServer.Call c) {
        long now = Store.INSTANCE.now();
        LocalDate day = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate();
        Doll d = Store.INSTANCE.game(DOLL, Doll::new);
        if (!day.equals(d.day)) {
            d.day = day;
            d.leftTimes = TRIES;
            d.videoTimes = VIDEO_TRIES;
            d.haveEnergy = 0;
            Arrays.fill(d.taken, false);
        }
        return d;
    }

    private static JsonObject machine(Doll d) {
        JsonObject m = new JsonObject();
        m.addProperty("leftTimes", d.leftTimes);
        m.addProperty("videoTimes", d.videoTimes);
        m.addProperty("haveEnergy", d.haveEnergy);
        JsonArray boxes = new JsonArray();
        for (int i = 0; i < BOX_ENERGY.length; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("needEnergy", BOX_ENERGY[i]);
            b.addProperty("taked", d.taken[i] ? 1 : 0);
            b.addProperty("amount", String.valueOf(BOX_GOLD[i]));
            boxes.add(b);
        }
        m.add("boxAwards", boxes);
        JsonArray presents = new JsonArray();
        for (int[] p : PRESENTS) {
            JsonObject o = new JsonObject();
            o.addProperty("type", p[0]);
            o.addProperty("packageType", p[1]);
            o.addProperty("amount", p[2]);
            presents.add(o);
        }
        m.add("presents", presents);
        return m;
    }
}
