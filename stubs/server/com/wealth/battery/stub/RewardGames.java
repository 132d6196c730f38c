package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.Set;

/** Game-value rules of the rewards engine: random coins, the treasure box, the task wall, doubling, the new-user award; the main host's task list and report. */
public final class RewardGames {
    /** Daily tasks of the task wall (code, text, energy) and its three energy boxes (energy, coins). */
    static final Object[][] WALL = {{"GameSignin", "每日签到", 10}, {"GameOpenbox", "开宝箱", 10}, {"GameRandomAward", "领随机金币", 10},
            {"GameLuckyScratch", "刮刮卡", 10}, {"GameTurnTable__new", "大转盘", 10}, {"GameWordChain", "猜成语", 10}, {"GameTotalTime", "在线10分钟", 20}};
    static final int[][] WALL_BOXES = {{20, 100}, {50, 300}, {80, 500}};

    /** What the rewards engine keeps for the user; a new day starts afresh where noted. */
    public static final class State {
        String day = "";
        int energy;
        final Set<String> wallDone = new HashSet<>();

        State today() {
            String d = LocalDate.now().toString();
            if (!d.equals(day)) {
                day = d;
                energy = 0;
                wallDone.clear();
            }
            return this;
        }
    }

    public static State state() {
        return Store.INSTANCE.game("rewards", State::new).today();
    }

    static void register(StubServer s) {
        GameValueApi.game("GameTaskWall", new GameValueApi.Game() {
            public JsonObject start(StubServer.Call c, JsonObject ext) {
                return taskWall(new JsonObject());
            }

            public JsonObject finish(StubServer.Call c, JsonObject ext) {
                return taskWallFinish(ext);
            }
        });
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
        data.addProperty("nextCountdown", LocalTime.now().until(LocalTime.MAX, java.time.temporal.ChronoUnit.SECONDS) + 1);
        return GameValueApi.extension(data, "gameTaskWall", wall);
    }

    /** A daily task adds its energy once a day; an energy box pays its coins once the energy is reached. */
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
                if (!st.wallDone.add(code)) throw new StubServer.Failure(3, "任务已完成");
                st.energy += (int) t[2];
                return taskWall(new JsonObject());
            }
        }
        throw new StubServer.Failure(9, "没有这个任务");
    }
}
