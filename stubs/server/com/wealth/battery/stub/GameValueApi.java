package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The game-value service: /api/v1/game/start, /finished and /doubled dispatch on the body's gameCode to the Game
 * that a part registered for it; /api/v1/stat records whether the game's video was watched.
 */
public final class GameValueApi {
    /** One game code's rules. Each returns the envelope's data. */
    public interface Game {
        JsonObject start(StubServer.Call call, JsonObject ext);

        JsonObject finish(StubServer.Call call, JsonObject ext);

        default JsonObject doubled(StubServer.Call call, JsonObject ext) {
            throw new StubServer.Failure(1, "no double for this game");
        }
    }

    private static final Map<String, Game> GAMES = new HashMap<>();

    public static void game(String code, Game game) {
        GAMES.put(code, game);
    }

    static void register(StubServer s) {
        s.on("/api/v1/game/start", c -> game(c).start(c, ext(c)));
        s.on("/api/v1/game/finished", c -> game(c).finish(c, ext(c)));
        s.on("/api/v1/game/doubled", c -> game(c).doubled(c, ext(c)));
        s.on("/api/v1/stat", c -> {
            JsonObject stat = c.json.has("stat") ? c.json.getAsJsonObject("stat") : new JsonObject();
            if (stat.has("statType")) Store.INSTANCE.lastStat.put(c.get("gameCode", ""), stat.get("statType").getAsInt());
            return new JsonObject();
        });
    }

    private static Game game(StubServer.Call c) {
        Game g = GAMES.get(c.get("gameCode", ""));
        if (g == null) throw new StubServer.Failure(1, "unknown game " + c.get("gameCode", ""));
        return g;
    }

    private static JsonObject ext(StubServer.Call c) {
        if (!c.json.has("extensions")) return new JsonObject();
        return c.json.get("extensions").isJsonObject() ? c.json.getAsJsonObject("extensions")
                : JsonParser.parseString(c.json.get("extensions").getAsString()).getAsJsonObject();
    }

    /** Pays amount coins: data with awards[0].amount and the new balance in balances[0].amount. */
    public static JsonObject award(int amount) {
        int balance = Store.INSTANCE.addGold(amount);
        Store.INSTANCE.lastAward = amount;
        JsonObject data = new JsonObject();
        JsonArray awards = new JsonArray();
        JsonObject a = new JsonObject();
        a.addProperty("amount", amount);
        awards.add(a);
        data.add("awards", awards);
        JsonArray balances = new JsonArray();
        JsonObject b = new JsonObject();
        b.addProperty("amount", balance);
        balances.add(b);
        data.add("balances", balances);
        return data;
    }

    /** Data holding one extension object under its name, e.g. gameLuckyScratch. */
    public static JsonObject extension(JsonObject data, String name, Object value) {
        JsonObject ext = data.has("extensions") ? data.getAsJsonObject("extensions") : new JsonObject();
        ext.add(name, StubServer.GSON.toJsonTree(value));
        data.add("extensions", ext);
        return data;
    }

    /** True when the game's last ad-stat report said the video was watched. */
    public static boolean watched(String gameCode) {
        Integer t = Store.INSTANCE.lastStat.get(gameCode);
        return t != null && t == 0;
    }
}
