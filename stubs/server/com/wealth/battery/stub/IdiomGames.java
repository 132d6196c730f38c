package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Game-value rules of the idiom quiz (GameEvents_LH): twenty questions a day from the table below, each two idioms
 * crossing at one missing character ('*') with four choices. A right answer pays coins, a wrong one nothing; either
 * moves on. Every fifth question stays locked a minute after the one before; a cool-down at question 8.
 */
public final class IdiomGames {
    public static final String CODE = "GameEvents_LH";
    public static final int LEVELS = 20;
    static final int LOCK_SECONDS = 60, COOL_DOWN_LEVEL = 8, COOL_DOWN_SECONDS = 120;

    /** word1 (down), word2 (across), the choices, the answer, then word, pinyin, meaning, origin of each idiom. */
    static final String[][] QUESTIONS = {
            {"一*千金", "咬文嚼*", "字,言,句,文", "字",
                    "一字千金", "yī zì qiān jīn", "称赞文辞精妙，价值极高。", "《史记·吕不韦列传》",
                    "咬文嚼字", "yǎo wén jiáo zì", "过分地斟酌字句，多指死抠字眼。", "元·乔吉《扬州梦》"},
            {"*花怒放", "别出*裁", "意,心,花,新", "心",
                    "心花怒放", "xīn huā nù fàng", "形容心里高兴到了极点。", "清·吴趼人《二十年目睹之怪现状》",
                    "别出心裁", "bié chū xīn cái", "另外想出与众不同的主意。", "明·李贽《水浒全传·发凡》"},
            {"守株待*", "*死狐悲", "鸟,鱼,兔,狐", "兔",
                    "守株待兔", "shǒu zhū dài tù", "比喻死守狭隘经验，不知变通。", "《韩非子·五蠹》",
                    "兔死狐悲", "tù sǐ hú bēi", "比喻因同类的死亡而感到悲伤。", "《宋史·李全传》"},
            {"*底之蛙", "坐*观天", "地,河,山,井", "井",
                    "井底之蛙", "jǐng dǐ zhī wā", "比喻见识狭窄的人。", "《庄子·秋水》",
                    "坐井观天", "zuò jǐng guān tiān", "比喻眼界狭小，所见有限。", "唐·韩愈《原道》"},
    };

    /** The user's quiz of the day: questions answered and when the next unlocks. */
    public static final class Day {
        public int level;
        public long unlockAt;
        final String date = Store.INSTANCE.clock().toLocalDate().toString();
    }

    static void register(StubServer s) {
        GameValueApi.game(CODE, new GameValueApi.Game() {
            @Override
            public JsonObject start(StubServer.Call call, JsonObject ext) {
                return question(day(), new JsonObject());
            }

            @Override
            public JsonObject finish(StubServer.Call call, JsonObject ext) {
                Day d = day();
                if (d.level >= LEVELS) throw new StubServer.Failure(2, "今日题目已答完");
                JsonObject answer = JsonParser.parseString(ext.get("wordAnswer").getAsString()).getAsJsonObject();
                if (!String.valueOf(d.level + 1).equals(answer.get("id").getAsString())) throw new StubServer.Failure(3, "题目已更新");
                boolean right = QUESTIONS[d.level % QUESTIONS.length][3].equals(answer.get("answer").getAsString());
                JsonObject data = right ? GameValueApi.award(prize(d.level)) : new JsonObject();
                if (right) {
                    JsonObject extra = new JsonObject();
                    extra.addProperty("type", 1);
                    extra.addProperty("power", 2);
                    data.add("awardExtra", extra);
                }
                d.level++;
                d.unlockAt = d.level % 5 == 0 ? Store.INSTANCE.now() + LOCK_SECONDS * 1000L : 0;
                return question(d, data);
            }
        });
    }

    static Day day() {
        Day d = Store.INSTANCE.game(CODE, Day::new);
        if (!d.date.equals(Store.INSTANCE.clock().toLocalDate().toString())) Store.INSTANCE.games.put(CODE, d = new Day());
        return d;
    }

    static int prize(int level) {
        return 200 + 20 * level;
    }

    private static JsonObject question(Day d, JsonObject data) {
        String[] q = QUESTIONS[d.level % QUESTIONS.length];
        data.addProperty("currentLevel", d.level);
        data.addProperty("totalLevel", LEVELS);
        data.addProperty("countdown", (int) Math.max(0, (d.unlockAt - Store.INSTANCE.now() + 999) / 1000));
        data.addProperty("nextCountdown", ScratchGames.secondsToMidnight());
        JsonObject word = new JsonObject();
        word.addProperty("id", String.valueOf(d.level + 1));
        word.addProperty("word1", q[0]);
        word.addProperty("word2", q[1]);
        word.addProperty("option", q[2]);
        JsonArray details = new JsonArray();
        for (int i = 4; i < q.length; i += 4) {
            JsonObject w = new JsonObject();
            w.addProperty("word", q[i]);
            w.addProperty("pinyin", q[i + 1]);
            w.addProperty("explanation", q[i + 2]);
            w.addProperty("derivation", q[i + 3]);
            details.add(w);
        }
        JsonObject chain = new JsonObject();
        chain.addProperty("maxLevel", LEVELS);
        chain.addProperty("switchOn", true);
        chain.add("coolDownConfigs", ScratchGames.coolDown(COOL_DOWN_LEVEL, COOL_DOWN_SECONDS));
        chain.add("word", word);
        chain.add("wordDetails", details);
        return GameValueApi.extension(data, "gameWordChain", chain);
    }
}
