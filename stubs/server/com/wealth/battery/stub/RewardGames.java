package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Game-value rules of the rewards engine: random coins, the treasure box, the task wall, doubling, the new-user award; the main host's task list and report. */
public final class RewardGames {
    /** Floating coins of the day (reward id to coins); from the third claim on, a video comes first. */
    static final int[] COINS = {18, 25, 38, 66};
    static final int BOX_COINS = 200, BOX_WAIT = 600, BOX_PER_DAY = 10, NEW_USER_COINS = 5000;
    static final int[] NEW_PLAYER_COINS = {3000, 5000, 10000};
    /** Daily tasks of the task wall (code, text, energy) and its three energy boxes (energy, coins). */
    static final Object[][] WALL = {{"GameSignin", "每日签到", 10}, {"GameOpenbox", "开宝箱", 10}, {"GameRandomAward", "领随机金币", 10},
            {"GameLuckyScratch", "刮刮卡", 10}, {"GameTurnTable__new", "大转盘", 10}, {"GameWordChain", "猜成语", 10}, {"GameTotalTime", "在线10分钟", 20}};
    static final int[][] WALL_BOXES = {{20, 100}, {50, 300}, {80, 500}};
    /** Main-host tasks: code, name, coins. */
    static final Object[][] TASKS = {{"upgrade", "应用推荐", 500}, {"ScCard", "刮刮卡", 100}, {"video", "看视频领金币", 300}, {"ShareBonus", "分享赚金币", 200}};

    /** What the rewards engine keeps for the user; a new day starts afresh where noted. */
    public static final class State {
        String day = "";
        final Map<Integer, Integer> coins = new LinkedHashMap<>();
        int coinClaims, boxes, energy, lastTask;
        public long boxDue;
        long lastDouble;
        public boolean newUserTaken;
        final boolean[] newPlayer = new boolean[3];
        final Set<String> wallDone = new HashSet<>(), tasksDone = new HashSet<>();

        State today() {
            String d = Store.INSTANCE.clock().toLocalDate().toString();
            if (!d.equals(day)) {
                day = d;
                coins.clear();
                for (int i = 0; i < COINS.length; i++) coins.put(i + 1, COINS[i]);
                coinClaims = boxes = energy = lastTask = 0;
                wallDone.clear();
                tasksDone.clear();
            }
            return this;
        }
    }

    public static State state() {
        return Store.INSTANCE.game("rewards", State::new).today();
    }

    static void register(StubServer s) {
        GameValueApi.game("GameRandomAward", start(RewardGames::randomCoins));
        GameValueApi.game("GameOpenbox", start((c, ext) -> openBox()));
        GameValueApi.game("GameOtherConfig", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return newUser(new JsonObject());
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                if (state().newUserTaken) throw new StubServer.Failure(6, "新人红包已领取");
                state().newUserTaken = true;
                return newUser(GameValueApi.award(NEW_USER_COINS));
            }
        });
        GameValueApi.game("GameNewPlayerAward", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return newPlayer(new JsonObject());
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                State st = state();
                for (int i = 0; i < st.newPlayer.length; i++) {
                    if (!st.newPlayer[i] && i < activeDay()) {
                        st.newPlayer[i] = true;
                        return newPlayer(GameValueApi.award(NEW_PLAYER_COINS[i]));
                    }
                }
                throw new StubServer.Failure(7, "暂无可领取的奖励");
            }
        });
        GameValueApi.game("GameTaskWall", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return taskWall(new JsonObject());
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                return taskWallFinish(ext);
            }
        });
        GameValueApi.Game doubling = new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                throw new StubServer.Failure(1, "no start for this game");
            }

            /** Pays the last award once more, unless the video was not watched. */
            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                int last = ext.has("noVideo") ? 0 : Store.INSTANCE.lastAward;
                JsonObject data = GameValueApi.award(last);
                Store.INSTANCE.lastAward = 0;
                return data;
            }

            public JsonObject doubled(StubServer.Call c, JsonObject ext) {
                return finish(c, ext);
            }
        };
        GameValueApi.game("GameDouble", doubling);

        s.on("/api/v1/task/list", c -> {
            JsonArray list = new JsonArray();
            for (Object[] t : TASKS) {
                JsonObject o = new JsonObject();
                o.addProperty("code", (String) t[0]);
                o.addProperty("name", (String) t[1]);
                list.add(o);
            }
            return list;
        });
        s.on("/api/v1/task/report", RewardGames::reportTask);
        // activity 36: the video double is open again 2 minutes after the last one
        s.on("/api/v1/activity/report", c -> {
            if (Store.INSTANCE.now() - state().lastDouble < 120_000) throw new StubServer.Failure(30202, "未到下次翻倍时间");
            return new JsonObject();
        });
    }

    /** A game whose start settles it (claims with its extensions); finish does the same. */
    static GameValueApi.Game start(java.util.function.BiFunction<StubServer.Call, JsonObject, JsonObject> rule) {
        return new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return rule.apply(c, ext);
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                return rule.apply(c, ext);
            }
        };
    }

    /** Without rewardId: the coins left today. With it: claims that coin. */
    static JsonObject randomCoins(StubServer.Call c, JsonObject ext) {
        State st = state();
        boolean video = st.coinClaims >= 2;
        if (!ext.has("rewardId")) {
            JsonObject data = new JsonObject();
            JsonArray awards = new JsonArray();
            st.coins.forEach((id, amount) -> {
                JsonObject a = new JsonObject();
                a.addProperty("id", String.valueOf(id));
                a.addProperty("rewardId", id);
                a.addProperty("amount", amount);
                awards.add(a);
            });
            data.add("awards", awards);
            return ads(data, video);
        }
        Integer amount = st.coins.get(ext.get("rewardId").getAsInt());
        if (amount == null) throw new StubServer.Failure(3, "金币已被领取");
        watchedIf(video, "GameRandomAward");
        st.coins.remove(ext.get("rewardId").getAsInt());
        st.coinClaims++;
        return ads(doubles(GameValueApi.award(amount)), st.coinClaims >= 2);
    }

    static JsonObject openBox() {
        State st = state();
        if (Store.INSTANCE.now() < st.boxDue) throw new StubServer.Failure(4, "宝箱冷却中");
        if (st.boxes >= BOX_PER_DAY) throw new StubServer.Failure(5, "今日宝箱已开完");
        watchedIf(true, "GameOpenbox");
        st.boxes++;
        st.boxDue = Store.INSTANCE.now() + BOX_WAIT * 1000L;
        JsonObject data = doubles(GameValueApi.award(BOX_COINS));
        data.addProperty("nextCountdown", BOX_WAIT);
        return data;
    }

    /** A claim that needs a watched video fails without one; the watch is used up. */
    static void watchedIf(boolean needed, String code) {
        if (needed && !GameValueApi.watched(code)) throw new StubServer.Failure(2, "请先观看视频");
        Store.INSTANCE.lastStat.remove(code);
    }

    static JsonObject ads(JsonObject data, boolean video) {
        JsonObject actual = new JsonObject();
        actual.addProperty("video", video ? 1 : 0);
        JsonObject ads = new JsonObject();
        ads.add("actual", actual);
        data.add("ads", ads);
        return data;
    }

    /** The award can be doubled through a video. */
    static JsonObject doubles(JsonObject data) {
        JsonObject extra = new JsonObject();
        extra.addProperty("type", 1);
        extra.addProperty("power", 2);
        data.add("awardExtra", extra);
        return data;
    }

    static JsonObject newUser(JsonObject data) {
        JsonObject award = new JsonObject();
        award.addProperty("amount", NEW_USER_COINS);
        JsonObject config = new JsonObject();
        config.add("award", award);
        config.addProperty("isTake", state().newUserTaken);
        return GameValueApi.extension(data, "gameOtherConfig", config);
    }

    static int activeDay() {
        return 1 + (int) ((Store.INSTANCE.now() - Store.INSTANCE.createTime) / 86_400_000L);
    }

    static JsonObject newPlayer(JsonObject data) {
        JsonArray awards = new JsonArray();
        for (int i = 0; i < NEW_PLAYER_COINS.length; i++) {
            JsonObject award = new JsonObject();
            award.addProperty("id", String.valueOf(i + 1));
            award.addProperty("amount", NEW_PLAYER_COINS[i]);
            award.addProperty("frequency", String.valueOf(i + 1));
            award.addProperty("amountType", 1);
            JsonObject a = new JsonObject();
            a.addProperty("taked", state().newPlayer[i] ? "1" : "0");
            a.add("award", award);
            awards.add(a);
        }
        JsonObject config = new JsonObject();
        config.add("awards", awards);
        JsonObject user = new JsonObject();
        user.addProperty("activeDay", activeDay());
        JsonObject exts = new JsonObject();
        exts.add("userInfo", user);
        data.add("exts", exts);
        return GameValueApi.extension(data, "gameNewPlayerAward", config);
    }

    /** The wall of today (its cycle), with the seconds left until the next one. */
    static JsonObject taskWall(JsonObject data) {
        State st = state();
        JsonArray awards = new JsonArray();
        for (Object[] t : WALL) {
            JsonObject a = new JsonObject();
            a.addProperty("gameCode", (String) t[0]);
            a.addProperty("description", (String) t[1]);
            a.addProperty("energy", (int) t[2]);
            a.addProperty("needTime", "GameTotalTime".equals(t[0]) ? 600 : 0);
            a.addProperty("claimed", st.wallDone.contains((String) t[0]));
            awards.add(a);
        }
        JsonArray boxes = new JsonArray();
        for (int i = 0; i < WALL_BOXES.length; i++) {
            JsonObject award = new JsonObject();
            award.addProperty("amount", WALL_BOXES[i][1]);
            JsonObject b = new JsonObject();
            b.addProperty("gameCode", "GameTaskWallBox");
            b.addProperty("preAwardId", String.valueOf(i + 1));
            b.addProperty("needEnergy", WALL_BOXES[i][0]);
            b.add("award", award);
            boxes.add(b);
        }
        JsonObject wall = new JsonObject();
        wall.addProperty("cycleId", st.day);
        wall.add("awards", awards);
        wall.add("boxAwards", boxes);
        wall.addProperty("totalEnergy", st.energy);
        data.addProperty("nextCountdown", Store.INSTANCE.clock().toLocalTime().until(LocalTime.MAX, java.time.temporal.ChronoUnit.SECONDS) + 1);
        return GameValueApi.extension(data, "gameTaskWall", wall);
    }

    /** A daily task the app reports complete adds its energy once a day; an energy box pays its coins once the energy is reached. */
    static JsonObject taskWallFinish(JsonObject ext) {
        State st = state();
        String code = ext.has("taskGameCode") ? ext.get("taskGameCode").getAsString() : "";
        if (ext.has("preAwardId")) {
            int box = ext.get("preAwardId").getAsInt() - 1;
            if (box < 0 || box >= WALL_BOXES.length) throw new StubServer.Failure(9, "没有这个宝箱");
            if (st.energy < WALL_BOXES[box][0]) throw new StubServer.Failure(10, "活跃度不足");
            if (!st.wallDone.add("box" + box)) throw new StubServer.Failure(3, "奖励已领取");
            return taskWall(GameValueApi.award(WALL_BOXES[box][1]));
        }
        for (Object[] t : WALL) {
            if (t[0].equals(code)) {
                if (!ext.has("complete") || !ext.get("complete").getAsBoolean()) throw new StubServer.Failure(11, "任务未完成");
                if (!st.wallDone.add(code)) throw new StubServer.Failure(3, "任务已完成");
                st.energy += (int) t[2];
                return taskWall(new JsonObject());
            }
        }
        throw new StubServer.Failure(9, "没有这个任务");
    }

    /** A task pays once a day; double=true pays the last task's coins once more. */
    static Object reportTask(StubServer.Call c) {
        State st = state();
        int amount = 0;
        if (Boolean.parseBoolean(c.get("double", "false"))) {
            if (st.lastTask == 0) throw new StubServer.Failure(8, "没有可翻倍的奖励");
            amount = st.lastTask;
            st.lastTask = 0;
            st.lastDouble = Store.INSTANCE.now();
        } else {
            for (Object[] t : TASKS) if (t[0].equals(c.get("code", ""))) amount = (int) t[2];
            if (amount == 0) throw new StubServer.Failure(9, "没有这个任务");
            if (!st.tasksDone.add(c.get("code", ""))) throw new StubServer.Failure(3, "任务已完成");
            st.lastTask = amount;
        }
        JsonObject data = new JsonObject();
        data.addProperty("awardAmount", amount);
        data.addProperty("currentAmount", Store.INSTANCE.addGold(amount));
        data.addProperty("canDouble", true);
        data.addProperty("umkDouble", true);
        data.addProperty("power", 2);
        return data;
    }
}
