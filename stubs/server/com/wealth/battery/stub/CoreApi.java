package com.wealth.battery.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

/** The main host's account endpoints: visitor and WeChat login, activation reports, balances, the fake-user list. */
final class CoreApi {
    static void register(StubServer s) {
        Store st = Store.INSTANCE;
        s.on("/api/v1/login/visitor", c -> {
            synchronized (st) {
                if (st.token == null) {
                    st.token = UUID.randomUUID().toString();
                    st.uk = "u" + Math.abs(c.get("sid", st.token).hashCode());
                    st.createTime = st.now();
                }
            }
            return login(st);
        });
        s.on("/api/v1/login/wechat", c -> {
            signedIn(c, st);
            if (c.get("code", "").isEmpty()) throw new StubServer.Failure(2, "no code");
            st.wechat = true;
            st.nickname = "微信用户" + c.get("code", "").hashCode() % 1000;
            JsonObject data = new JsonObject();
            data.addProperty("nickname", st.nickname);
            data.addProperty("avatar", "");
            return data;
        });
        s.on("/api/v1/cb/activated", c -> new JsonObject());
        s.on("/api/v1/user/balances", c -> {
            signedIn(c, st);
            JsonArray list = new JsonArray();
            list.add(balance("GOLD", st.gold));
            list.add(balance("TODAY_GOLD", st.todayGold));
            list.add(balance("ALL_WITHDRAW", st.withdrawn));
            list.add(balance("EQUAL_CURRENCY", st.gold / 10000.0));
            return list;
        });
        s.on("/api/v1/user/fakeUsers", c -> {
            signedIn(c, st);
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (String a : new String[]{"小", "阿", "老"}) for (String b : new String[]{"明", "花", "王", "李", "张", "刘", "陈", "杨"}) {
                String n = a + b;
                JsonObject u = new JsonObject();
                u.addProperty("nickname", n);
                u.addProperty("avatar", "avatar/" + n);
                list.add(u);
            }
            data.add("list", list);
            return data;
        });
    }

    /** A request of a signed-in user carries the token of their visitor login. */
    static void signedIn(StubServer.Call c, Store st) {
        if (st.token == null || !st.token.equals(c.headers.get("authorization"))) throw new StubServer.Failure(401, "not signed in");
    }

    private static JsonObject login(Store st) {
        JsonObject data = new JsonObject();
        data.addProperty("token", st.token);
        data.addProperty("uk", st.uk);
        data.addProperty("appId", "YOUR_APP_ID");
        data.addProperty("createTime", st.createTime);
        data.addProperty("activeDay", 1 + (st.now() - st.createTime) / 86_400_000L);
        data.addProperty("thirdPartType", st.wechat ? 1 : 0);
        data.addProperty("abFlag", false);
        JsonObject user = new JsonObject();
        user.addProperty("nickname", st.nickname == null ? "" : st.nickname);
        user.addProperty("avatar", st.avatar == null ? "" : st.avatar);
        data.add("userInfo", user);
        return data;
    }

    private static JsonObject balance(String type, double amount) {
        JsonObject b = new JsonObject();
        b.addProperty("assetType", type);
        b.addProperty("balance", amount);
        return b;
    }
}
