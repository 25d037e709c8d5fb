/*
 * Imitates the Douyin and Kuaishou open platforms' servers as an in-process HTTP server whose apps
 * and accounts come from a bundled JSON resource. Every code, token and room lives only in this
 * object's maps and list, so all of them are lost when the server is closed or started again,
 * unlike on a real platform. Each request goes through the one synchronized handle method, which
 * parses the query and form parameters, looks up a Douyin bearer token, and picks a handler by
 * path to build the JSON reply.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Douyin and Kuaishou open platforms' servers, which can't be had here. It runs
 * in-process on 127.0.0.1; the apps and accounts it knows come from open-platform.json beside it.
 * Auth codes are good once, access and refresh tokens expire and are checked on every call, and
 * live rooms are created, continued and closed per account. Point the clients at it with the
 * system property open.platform.url set to {@link #url()}.
 * <p>
 * Besides the platforms' endpoints it answers three for the other stand-ins only, under
 * /standin/: a one-time code for the account signed in on the device (the Douyin and Kuaishou
 * apps' part), and an app's live-init material.
 */
public final class OpenPlatformServer implements AutoCloseable {

    private static final int UNAUTHORIZED = 4019002;
    private static final int ROOM_NOT_FOUND = 4019404;

    private final HttpServer server;
    private final JsonObject douyin;
    private final JsonObject kuaishou;
    private final String rtmpBase;
    private final SecureRandom random = new SecureRandom();
    // code -> {platform, open id, scope}
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Grant> douyinTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final Map<String, Grant> kuaishouTokens = new HashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    private long nextRoomId = 7300000000000001L;

    private static final class Grant {
        final String app;
        final String openId;
        final String scope;
        final long expiresAt;

        Grant(String app, String openId, String scope, long expiresIn) {
            this.app = app;
            this.openId = openId;
            this.scope = scope;
            this.expiresAt = System.currentTimeMillis() + expiresIn * 1000;
        }

        boolean expired() {
            return expiresAt <= System.currentTimeMillis();
        }
    }

    private static final class Room {
        final String openId;
        final String openRoomId;
        final long roomId;
        final String pushUrl;
        boolean live = true;

        Room(String openId, String openRoomId, long roomId, String pushUrl) {
            this.openId = openId;
            this.openRoomId = openRoomId;
            this.roomId = roomId;
            this.pushUrl = pushUrl;
        }
    }

    private OpenPlatformServer(int port) throws IOException {
        try (InputStream in = OpenPlatformServer.class.getResourceAsStream("open-platform.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            douyin = data.getAsJsonObject("douyin");
            kuaishou = data.getAsJsonObject("kuaishou");
            rtmpBase = data.get("rtmp_base").getAsString();
        }
        // Listens only on the loopback address and over plain HTTP, unlike the real platforms,
        // which serve HTTPS on public hosts.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the given port of 127.0.0.1; 0 takes any free port.
     */
    public static OpenPlatformServer start(int port) throws IOException {
        return new OpenPlatformServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = params(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Grant bearer = auth != null && auth.startsWith("Bearer ") ? douyinTokens.get(auth.substring(7)) : null;
        if (bearer != null && bearer.expired()) {
            bearer = null;
        }
        JsonObject reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/webcast/openapi/oauth/":
            case "/oauth/refresh_token/":
                reply = douyinToken(q);
                break;
            case "/webcast/openapi/user/me/":
                reply = bearer == null ? unauthorized() : me(bearer);
                break;
            case "/webcast/openapi/lightweight_room/create/":
                reply = bearer == null ? unauthorized() : createRoom(bearer, q);
                break;
            case "/webcast/openapi/room/continue/":
                reply = bearer == null ? unauthorized() : continueRoom(bearer);
                break;
            case "/webcast/openapi/lightweight_room/close/":
                reply = bearer == null ? unauthorized() : closeRoom(bearer, q);
                break;
            case "/oauth2/access_token":
                reply = kuaishouToken(q);
                break;
            case "/openapi/user_info":
                reply = kuaishouUser(q);
                break;
            case "/standin/douyin/authorize":
                reply = deviceCode("douyin", douyin, q.get("scope"));
                break;
            case "/standin/kuaishou/authorize":
                reply = deviceCode("kuaishou", kuaishou, q.get("scope"));
                break;
            case "/standin/douyin/material":
                reply = material(q.get("app_id"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject douyinToken(Map<String, String> q) {
        String clientKey = q.get("client_key");
        JsonObject app = find(douyin.getAsJsonArray("apps"), "client_key", clientKey);
        if (app == null) {
            return douyinError(10013, "client_key is not registered");
        }
        String openId;
        String scope;
        String refreshToken;
        Grant refresh;
        if ("authorization_code".equals(q.get("grant_type"))) {
            String[] code = codes.remove(String.valueOf(q.get("code")));
            if (code == null || !"douyin".equals(code[0])) {
                return douyinError(10007, "code is invalid or has been used");
            }
            openId = code[1];
            scope = code[2];
            refreshToken = newToken("rft.");
            refresh = new Grant(clientKey, openId, scope, app.get("refresh_expires_in").getAsLong());
            refreshTokens.put(refreshToken, refresh);
        } else if ("refresh_token".equals(q.get("grant_type"))) {
            refreshToken = q.get("refresh_token");
            refresh = refreshTokens.get(String.valueOf(refreshToken));
            if (refresh == null || !refresh.app.equals(clientKey)) {
                return douyinError(10008, "refresh_token is invalid");
            }
            if (refresh.expired()) {
                return douyinError(10010, "refresh_token has expired");
            }
            openId = refresh.openId;
            scope = refresh.scope;
        } else {
            return douyinError(10001, "grant_type is invalid");
        }
        String accessToken = newToken("act.");
        long expiresIn = app.get("expires_in").getAsLong();
        douyinTokens.put(accessToken, new Grant(clientKey, openId, scope, expiresIn));
        JsonObject data = new JsonObject();
        data.addProperty("error_code", 0);
        data.addProperty("description", "");
        data.addProperty("access_token", accessToken);
        data.addProperty("open_id", openId);
        data.addProperty("expires_in", expiresIn);
        data.addProperty("refresh_token", refreshToken);
        data.addProperty("refresh_expires_in", Math.max(0, (refresh.expiresAt - System.currentTimeMillis()) / 1000));
        data.addProperty("scope", scope);
        return wrap("data", data);
    }

    private JsonObject me(Grant bearer) {
        JsonObject account = find(douyin.getAsJsonArray("accounts"), "open_id", bearer.openId);
        JsonObject data = new JsonObject();
        data.addProperty("prompts", "");
        data.addProperty("open_id", bearer.openId);
        data.addProperty("nickname", account.get("nickname").getAsString());
        String avatar = account.get("avatar").getAsString();
        data.add("avatar_thumb", urlList(avatar + "~100x100.jpeg"));
        data.add("avatar_medium", urlList(avatar + "~300x300.jpeg"));
        data.add("avatar_large", urlList(avatar + "~1080x1080.jpeg"));
        return live(0, data);
    }

    private JsonObject createRoom(Grant bearer, Map<String, String> q) {
        JsonObject app = find(douyin.getAsJsonArray("apps"), "client_key", bearer.app);
        String openRoomId = newToken("");
        Room room = new Room(bearer.openId, openRoomId, nextRoomId++, rtmpBase + "stream-" + newToken("") + "?room=" + openRoomId);
        rooms.add(room);
        JsonObject extra = new JsonObject();
        // func_switch is JSON text inside the JSON text of create_extra
        extra.addProperty("func_switch", app.getAsJsonObject("func_switch").toString());
        extra.addProperty("viewing_angle", q.containsKey("viewing_angle") ? q.get("viewing_angle") : "standard");
        JsonObject data = new JsonObject();
        data.addProperty("prompts", "");
        data.addProperty("open_room_id", openRoomId);
        data.addProperty("room_id", room.roomId);
        data.addProperty("rtmp_push_url", room.pushUrl);
        data.addProperty("create_extra", extra.toString());
        return live(0, data);
    }

    private JsonObject continueRoom(Grant bearer) {
        JsonObject data = new JsonObject();
        data.addProperty("prompts", "");
        for (int i = rooms.size() - 1; i >= 0; i--) {
            Room room = rooms.get(i);
            if (room.live && room.openId.equals(bearer.openId)) {
                data.addProperty("id", room.roomId);
                data.addProperty("open_room_id", room.openRoomId);
                data.add("stream_url", wrapString("rtmp_push_url", room.pushUrl));
                break;
            }
        }
        return live(0, data);
    }

    /**
     * Closing a room of one's own is good again once it is closed; an unknown room, or another
     * account's, is refused.
     */
    private JsonObject closeRoom(Grant bearer, Map<String, String> q) {
        for (Room room : rooms) {
            if (room.openRoomId.equals(q.get("open_room_id")) && room.openId.equals(bearer.openId)) {
                room.live = false;
                return live(0, wrapString("prompts", ""));
            }
        }
        return live(ROOM_NOT_FOUND, wrapString("prompts", "room not found"));
    }

    private JsonObject kuaishouToken(Map<String, String> q) {
        JsonObject app = find(kuaishou.getAsJsonArray("apps"), "app_id", q.get("app_id"));
        if (app == null || !app.get("app_secret").getAsString().equals(q.get("app_secret"))) {
            return kuaishouError(100200101, "invalid_client", "app_id or app_secret is wrong");
        }
        String[] code = "code".equals(q.get("grant_type")) ? codes.remove(String.valueOf(q.get("code"))) : null;
        if (code == null || !"kuaishou".equals(code[0])) {
            return kuaishouError(100200103, "invalid_grant", "code is invalid or has been used");
        }
        String accessToken = newToken("ks.");
        long expiresIn = app.get("expires_in").getAsLong();
        kuaishouTokens.put(accessToken, new Grant(q.get("app_id"), code[1], code[2], expiresIn));
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("access_token", accessToken);
        reply.addProperty("expires_in", expiresIn);
        // This Kuaishou refresh token is made up and never stored, and no path here accepts it, so
        // it cannot be exchanged for a new access token as it can on Kuaishou's platform.
        reply.addProperty("refresh_token", newToken("ksr."));
        reply.addProperty("open_id", code[1]);
        return reply;
    }

    private JsonObject kuaishouUser(Map<String, String> q) {
        Grant grant = kuaishouTokens.get(String.valueOf(q.get("access_token")));
        if (grant == null || grant.expired() || !grant.app.equals(q.get("app_id"))) {
            return kuaishouError(100200104, "invalid_token", "access_token is invalid or has expired");
        }
        JsonObject account = find(kuaishou.getAsJsonArray("accounts"), "open_id", grant.openId);
        JsonObject user = new JsonObject();
        user.addProperty("name", account.get("name").getAsString());
        user.addProperty("head", account.get("head").getAsString());
        JsonObject reply = wrap("user_info", user);
        reply.addProperty("result", 1);
        return reply;
    }

    /**
     * The platform's app on the device, signed in as device_account, grants a one-time code.
     */
    private JsonObject deviceCode(String platform, JsonObject data, String scope) {
        String code = newToken("");
        codes.put(code, new String[]{platform, data.get("device_account").getAsString(), scope == null ? "" : scope});
        JsonObject reply = wrapString("code", code);
        reply.addProperty("scope", scope);
        return reply;
    }

    /**
     * An unknown app id gives empty material.
     */
    private JsonObject material(String appId) {
        JsonObject app = find(douyin.getAsJsonArray("apps"), "app_id", appId);
        JsonObject reply = new JsonObject();
        if (app != null) {
            reply.addProperty("client_key", app.get("client_key").getAsString());
            reply.addProperty("webcast_app_id", app.get("webcast_app_id").getAsLong());
        }
        return reply;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private String newToken(String prefix) {
        return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private static JsonObject live(int statusCode, JsonObject data) {
        JsonObject reply = wrap("data", data);
        reply.addProperty("status_code", statusCode);
        return reply;
    }

    private static JsonObject unauthorized() {
        return live(UNAUTHORIZED, wrapString("prompts", "access_token is missing, invalid or has expired"));
    }

    private static JsonObject douyinError(int errorCode, String description) {
        JsonObject data = new JsonObject();
        data.addProperty("error_code", errorCode);
        data.addProperty("description", description);
        return wrap("data", data);
    }

    private static JsonObject kuaishouError(int result, String error, String message) {
        JsonObject reply = wrapString("error", error);
        reply.addProperty("result", result);
        reply.addProperty("error_msg", message);
        return reply;
    }

    private static JsonObject urlList(String url) {
        JsonArray list = new JsonArray();
        list.add(url);
        return wrap("url_list", list);
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject wrapString(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    /**
     * The query's parameters, and a form body's.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
