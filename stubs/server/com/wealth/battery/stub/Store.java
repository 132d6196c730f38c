package com.wealth.battery.stub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stand-in back-end's state: one user, their coins and what each game keeps. Tests call reset(). */
public final class Store {
    public static final Store INSTANCE = new Store();

    public String token;
    public String uk;
    public String nickname;
    public String avatar;
    /** Bound to WeChat through the WeChat login. */
    public boolean wechat;
    public long createTime;
    /** Coins held; 10000 coins make one yuan. */
    public int gold;
    public int todayGold;
    /** The coins of the last game-value award, which doubling pays once more. */
    public int lastAward;
    /** Coins ever withdrawn, as yuan. */
    public double withdrawn;
    /** Per-game state, each game class keeping its own entry. */
    public final Map<String, Object> games = new HashMap<>();
    /** The last ad-stat report per game code: statType 0 means the video was watched. */
    public final Map<String, Integer> lastStat = new HashMap<>();
    public final List<Map<String, Object>> withdrawals = new ArrayList<>();
    /** How far the server's clock runs ahead of the real one (tests and the start's server: action move it). */
    public long clockOffset;
    /** Codes of the app functions the strategy service bans, comma-separated (the app's FunctionManager codes). */
    public String bannedFunctions = "";
    /** Misclick rates (percent) the strategy service sets, by the app's misclick keys. */
    public final Map<String, Integer> misclick = new HashMap<>();
    /** The upgrade on offer: 0 none, 1 recommended, 2 forced. */
    public int upgradeType;
    /** Today's steps as the step service counts them. */
    public int steps;
    /** The server is down: every request is dropped unanswered. */
    public volatile boolean down;
    /** Non-zero: every answer carries this error code instead of its data. */
    public volatile int errorCode;

    public synchronized void reset() {
        token = uk = nickname = avatar = null;
        wechat = false;
        createTime = 0;
        gold = todayGold = lastAward = 0;
        withdrawn = 0;
        games.clear();
        lastStat.clear();
        withdrawals.clear();
        bannedFunctions = "";
        misclick.clear();
        steps = errorCode = upgradeType = 0;
        down = false;
        clockOffset = 0;
    }

    /**
     * Sets plain fields by name: "<field>=<value>[,<field>=<value>...]" (the start's -Dserver and its server: action);
     * a comma not followed by "<field>=" stays in the value (bannedFunctions=3,5).
     */
    public synchronized void set(String settings) {
        for (String s : settings.split(",(?=\\s*\\w+=)")) {
            String name = s.substring(0, Math.max(0, s.indexOf('='))).trim(), v = s.substring(s.indexOf('=') + 1).trim();
            try {
                Field f = Store.class.getField(name);
                Class<?> t = f.getType();
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) throw new NoSuchFieldException();
                f.set(this, t == int.class ? Integer.valueOf(v) : t == long.class ? Long.valueOf(v) : t == double.class ? Double.valueOf(v)
                        : t == boolean.class ? Boolean.valueOf(v) : v);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalArgumentException("server: Store has no plain field '" + name + "' (in '" + s + "')");
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("server: " + name + " takes a number, not '" + v + "'");
            }
        }
    }

    /** The server's clock, in ms. */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The server's clock as a local date and time. */
    public LocalDateTime clock() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
    }

    /** Adds coins (negative to spend) and returns the balance. */
    public synchronized int addGold(int amount) {
        gold += amount;
        if (amount > 0) todayGold += amount;
        return gold;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T game(String code, java.util.function.Supplier<T> create) {
        return (T) games.computeIfAbsent(code, k -> create.get());
    }
}
