package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Game-value rules of the scratch card (GameLuckyScratch): ten cards a day, every third one (the first included) a
 * winner paying its big prize, the others their small prize; some cards stay frozen for a while after the one before;
 * a cool-down at card 5. GamePassAward__guaka: three extra boxes, each paid once its number of cards is scratched.
 */
public final class ScratchGames {
    public static final String CARD = "GameLuckyScratch";
    public static final int CARDS = 10;
    /** Seconds card k stays frozen after card k-1 was scratched. */
    static final int[] FROZEN = {0, 0, 30, 0, 0, 0, 60, 0, 0, 120};
    static final int COOL_DOWN_LEVEL = 5, COOL_DOWN_SECONDS = 90;
    static final int[] BOX_LEVEL = {3, 6, 10}, BOX_YUAN = {1, 2, 3};

    /** The user's day of cards: how many are scratched, when the next unfreezes, which boxes are taken. */
    public static final class Day {
        public int level;
        public long unlockAt;
        public final boolean[] taken = new boolean[3];
        final String date = Store.INSTANCE.clock().toLocalDate().toString();
    }

    static void register(StubServer s) {
        GameValueApi.game(CARD, new GameValueApi.Game() {
            @Override
            public JsonObject start(StubServer.Call call, JsonObject ext) {
                return card(day(), new JsonObject());
            }

            @Override
            public JsonObject finish(StubServer.Call call, JsonObject ext) {
                Day d = day();
                if (d.level >= CARDS) throw new StubServer.Failure(2, "今日刮卡已用完");
                JsonObject data = GameValueApi.award(hit(d.level) ? bigPrize(d.level) : smallPrize(d.level));
                data.getAsJsonArray("awards").get(0).getAsJsonObject().addProperty("rewardId", d.level + 1);
                d.level++;
                d.unlockAt = Store.INSTANCE.now() + (d.level < CARDS ? FROZEN[d.level] : 0) * 1000L;
                JsonObject extra = new JsonObject();
                extra.addProperty("type", 1);
                extra.addProperty("power", 2);
                data.add("awardExtra", extra);
                return card(d, data);
            }
        });
        GameValueApi.game("GamePassAward__guaka", new GameValueApi.Game() {
            @Override
            public JsonObject start(StubServer.Call call, JsonObject ext) {
                return boxes(day(), new JsonObject());
            }

            @Override
            public JsonObject finish(StubServer.Call call, JsonObject ext) {
                Day d = day();
                int level = ext.has("level") ? ext.get("level").getAsInt() : -1;
                for (int i = 0; i < BOX_LEVEL.length; i++) {
                    if (BOX_LEVEL[i] != level) continue;
                    if (d.level < level) throw new StubServer.Failure(3, "未达到领取条件");
                    if (d.taken[i]) throw new StubServer.Failure(4, "已领取");
                    d.taken[i] = true;
                    return boxes(d, GameValueApi.award(BOX_YUAN[i] * 10000));
                }
                throw new StubServer.Failure(5, "no box at level " + level);
            }
        });
    }

    /** Today's cards, a new day starting afresh. */
    static Day day() {
        Day d = Store.INSTANCE.game(CARD, Day::new);
        if (!d.date.equals(Store.INSTANCE.clock().toLocalDate().toString())) Store.INSTANCE.games.put(CARD, d = new Day());
        return d;
    }

    static boolean hit(int level) {
        return level % 3 == 0;
    }

    static int bigPrize(int level) {
        return 1000 + 100 * level;
    }

    static int smallPrize(int level) {
        return 100 + 20 * level;
    }

    static int secondsToMidnight() {
        return 86400 - Store.INSTANCE.clock().toLocalTime().toSecondOfDay();
    }

    private static JsonObject card(Day d, JsonObject data) {
        data.addProperty("currentLevel", d.level);
        data.addProperty("totalLevel", CARDS);
        data.addProperty("countdown", (int) Math.max(0, (d.unlockAt - Store.INSTANCE.now() + 999) / 1000));
        data.addProperty("nextCountdown", secondsToMidnight());
        JsonObject actual = new JsonObject();
        actual.addProperty("video", 0);
        JsonObject ads = new JsonObject();
        ads.add("actual", actual);
        data.add("ads", ads);
        JsonObject card = new JsonObject();
        card.addProperty("maxLevel", CARDS);
        card.addProperty("switchOn", true);
        card.add("coolDownConfigs", coolDown(COOL_DOWN_LEVEL, COOL_DOWN_SECONDS));
        card.add("award", prize(bigPrize(d.level), hit(d.level) ? 1 : 0));
        card.add("awardExt", prize(smallPrize(d.level), 0));
        return GameValueApi.extension(data, "gameLuckyScratch", card);
    }

    private static JsonObject boxes(Day d, JsonObject data) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < BOX_LEVEL.length; i++) {
            JsonObject box = new JsonObject();
            box.addProperty("level", BOX_LEVEL[i]);
            box.addProperty("amount", BOX_YUAN[i]);
            box.addProperty("taked", d.taken[i] ? 1 : 0);
            list.add(box);
        }
        return GameValueApi.extension(data, "gamePassAward__guaka", list);
    }

    private static JsonObject prize(int amount, int hit) {
        JsonObject p = new JsonObject();
        p.addProperty("amount", amount);
        p.addProperty("hit", hit);
        return p;
    }

    /** One cool-down entry: the game rests seconds long at level. Shared with the idiom quiz. */
    static JsonArray coolDown(int level, int seconds) {
        JsonObject c = new JsonObject();
        c.addProperty("coolDownLevel", level);
        c.addProperty("coolDownCountDown", seconds);
        JsonArray list = new JsonArray();
        list.add(c);
        return list;
    }
}
