package com.velvibex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the SDK's servers (account, other, pay, version/config, customer service, picture
 * upload): one in-process HTTP server on a free port of 127.0.0.1 with in-memory state. Every JSON
 * route takes a POST body of JSON (or nothing) and answers the envelope {"code","msg","data"}.
 * The routes live in MicaRoutes (account, other, pay, config) and CsRoutes (customer service).
 */
public class StubServer {

    /** Writes nulls, so every envelope has its "data" (CS history answers "data":null when no older message is left). */
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** token -> user JSON (fields as the SDK's User bean: token, openId, gameUserId, accountName, email, guest, thirdPlatform). */
    public final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();

    /** Path of each JSON request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer httpServer;

    private StubServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        MicaRoutes.register(this);
        CsRoutes.register(this);
    }

    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.httpServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** Base URL with a trailing "/", e.g. http://127.0.0.1:41234/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    public JsonObject userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** A JSON route: the handler gets the parsed body (an empty object when there is none) and returns the envelope. */
    public void route(String path, Function<JsonObject, JsonObject> handler) {
        httpServer.createContext("/" + path, exchange -> {
            requests.add(path);
            try {
                JsonElement body = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject reply = handler.apply(body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** A raw route, for uploads, files and pages. */
    public void routeRaw(String path, HttpHandler handler) {
        httpServer.createContext("/" + path, handler);
    }

    public static JsonObject ok(Object data) {
        return reply(0, "", data);
    }

    public static JsonObject reply(int code, String msg, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data == null ? null : (data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data)));
        return envelope;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement parse(String text) {
        try {
            return text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
