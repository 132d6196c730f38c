package com.wealth.battery.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's back-end servers, on 127.0.0.1 at a free port. start() points the app at it through the
 * system property "stub.server". Each part of the back-end registers its paths in its own class (see register());
 * answers are computed from the request and the state those classes keep, wrapped as {code, msg, data}.
 */
public final class StubServer {
    /** One endpoint: returns the envelope's data, or throws Failure for a non-zero code. */
    public interface Api {
        Object call(Call call) throws Exception;
    }

    public static final class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request: its path, its parameters (query, form or JSON body fields) and headers. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonObject json = new JsonObject();

        Call(String path) {
            this.path = path;
        }

        public String get(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }

        public int getInt(String key, int def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        }
    }

    public static final Gson GSON = new Gson();
    private static StubServer instance;
    private final Map<String, Api> routes = new HashMap<>();
    /** Every request answered, in order, for tests to check. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
            instance.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            instance.http.createContext("/", instance::handle);
            instance.http.start();
            register(instance);
        }
        System.setProperty("stub.server", "http://127.0.0.1:" + instance.http.getAddress().getPort() + "/");
        return instance;
    }

    private static void register(StubServer s) {
        CoreApi.register(s);
        GameValueApi.register(s);
        AdApi.register(s);
        RewardGames.register(s);
        UserGames.register(s);
        ScratchGames.register(s);
        IdiomGames.register(s);
        MatchApi.register(s);
        VoucherApi.register(s);
        WithdrawApi.register(s);
        TurntableGames.register(s);
        RainGames.register(s);
        DollGames.register(s);
        ToolGames.register(s);
        MiscApi.register(s);
    }

    public void on(String path, Api api) {
        routes.put(path, api);
    }

    /** The endpoint registered for path, or null. */
    public Api route(String path) {
        return routes.get(path);
    }

    public Call last(String path) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i).path.equals(path)) return calls.get(i);
        }
        return null;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        if (Store.INSTANCE.down) {
            ex.close();
            return;
        }
        Call call = new Call(ex.getRequestURI().getPath());
        ex.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            call.json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                call.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, call.params);
        }
        JsonObject envelope = new JsonObject();
        Api api = routes.get(call.path);
        int status = 200;
        try {
            if (api == null) {
                status = 404;
                throw new Failure(404, "no such path");
            }
            if (Store.INSTANCE.errorCode != 0) throw new Failure(Store.INSTANCE.errorCode, "server error");
            Object data;
            synchronized (this) {
                data = api.call(call);
            }
            envelope.addProperty("code", 0);
            envelope.addProperty("msg", "ok");
            envelope.add("data", GSON.toJsonTree(data));
        } catch (Failure f) {
            envelope.addProperty("code", f.code);
            envelope.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            status = 500;
            envelope.addProperty("code", 500);
            envelope.addProperty("msg", String.valueOf(e));
        }
        calls.add(call);
        byte[] out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
