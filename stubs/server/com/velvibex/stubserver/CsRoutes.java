package com.velvibex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Customer-service routes of the server stand-in (cs/...) and the picture upload (upload/...).
 * Each user (found by token) has problems, the last one open until closed; each problem has its
 * messages {id, t, m, fromStaff}. Staff replies come only from a test's addStaffReply; they
 * count as unread until the user reads the problem's newest page.
 */
public class CsRoutes {

    /**
     * Lets the static test hooks find the instance that register made for a server; weak keys drop
     * the entry once the server itself is no longer referenced.
     */
    private static final Map<StubServer, CsRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private static class Problem {
        final long id;
        boolean closed;
        int stars;
        /**
         * Set only by addStaffReply and cleared by a history read without queryAfterMessageId;
         * cs/messages/unread ORs it over all of the user's problems.
         */
        boolean unread;
        final List<JsonObject> messages = new ArrayList<>();

        Problem(long id) {
            this.id = id;
        }
    }

    private final StubServer s;
    /**
     * One counter for both problem ids and message ids, so every id is unique and later ones are
     * larger, which history paging relies on; starting at 1 means the default problemId of 0 never
     * matches.
     */
    private long nextId = 1;
    /** gameUserId -> that user's problems, oldest first. */
    private final Map<Long, List<Problem>> problems = new ConcurrentHashMap<>();
    /** uploaded file name -> bytes */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private CsRoutes(StubServer s) {
        this.s = s;
    }

    public static void register(StubServer s) {
        CsRoutes cs = new CsRoutes(s);
        BY_SERVER.put(s, cs);
        // Asking for the current problem opens a new one when the user has none or the last is
        // closed, so this call alone can create problems.
        cs.json("cs/problems/current", b -> {
            Long uid = cs.uid(b);
            if (uid == null) {
                return tokenInvalid();
            }
            JsonObject data = new JsonObject();
            data.addProperty("problemId", cs.current(uid).id);
            data.addProperty("gameUserId", uid);
            return StubServer.ok(data);
        });
        cs.json("cs/problems/messages/history", b -> cs.withProblem(b, false, p -> {
            // A zero or missing queryAfterMessageId asks for the newest page, otherwise only
            // smaller ids count; example: ids 3,5,7,9 with after 9 and pageSize 2 give older 3,5,7
            // and the page 5,7.
            long after = b.has("queryAfterMessageId") ? b.get("queryAfterMessageId").getAsLong() : 0L;
            int size = b.has("pageSize") ? b.get("pageSize").getAsInt() : 15;
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject m : p.messages) {
                if (after == 0L || m.get("id").getAsLong() < after) {
                    older.add(m);
                }
            }
            // Only reading the newest page marks staff replies as read; paging back leaves the
            // flag alone.
            if (after == 0L) {
                p.unread = false;
            }
            if (older.isEmpty()) {
                // A page with no messages answers ok with null data rather than an empty array.
                return StubServer.ok(null);
            }
            JsonArray page = new JsonArray();
            older.subList(Math.max(0, older.size() - size), older.size()).forEach(page::add);
            return StubServer.ok(page);
        }));
        cs.json("cs/problems/messages/send", b -> cs.withProblem(b, true, p -> {
            // The message must be a JSON object with non-empty text m; t defaults to 1, and the
            // stored message is marked as from the user without touching unread.
            JsonObject message = b.has("message") && b.get("message").isJsonObject() ? b.getAsJsonObject("message") : new JsonObject();
            String m = message.has("m") ? message.get("m").getAsString() : "";
            if (m.isEmpty()) {
                return StubServer.reply(1, "empty message", null);
            }
            return StubServer.ok(cs.addMessage(p, message.has("t") ? message.get("t").getAsInt() : 1, m, false));
        }));
        cs.json("cs/problems/score", b -> cs.withProblem(b, false, p -> {
            // Scoring is allowed on closed problems too; a missing stars counts as 0 and is
            // rejected.
            int stars = b.has("stars") ? b.get("stars").getAsInt() : 0;
            if (stars < 1 || stars > 5) {
                return StubServer.reply(1, "stars must be 1 to 5", null);
            }
            p.stars = stars;
            return StubServer.ok(null);
        }));
        cs.json("cs/problems/close", b -> cs.withProblem(b, false, p -> {
            // The next cs/problems/current or staff reply then opens a new problem.
            p.closed = true;
            return StubServer.ok(null);
        }));
        cs.json("cs/messages/unread", b -> {
            Long uid = cs.uid(b);
            if (uid == null) {
                return tokenInvalid();
            }
            boolean unread = false;
            for (Problem p : cs.problems.getOrDefault(uid, Collections.emptyList())) {
                unread |= p.unread;
            }
            return StubServer.ok(unread);
        });
        // POST upload/<name> stores the body and answers data {"url": where GET serves it back}.
        s.routeRaw("upload/", ex -> {
            // Everything after /upload/ is the file name; only a POST with a non-empty name
            // stores, any other request is a lookup that answers 404 when nothing is stored.
            String name = ex.getRequestURI().getPath().substring("/upload/".length());
            if ("POST".equals(ex.getRequestMethod()) && !name.isEmpty()) {
                cs.files.put(name, StubServer.readAll(ex.getRequestBody()));
                JsonObject data = new JsonObject();
                data.addProperty("url", s.baseUrl() + "upload/" + name);
                StubServer.send(ex, 200, "application/json;charset=UTF-8", StubServer.GSON.toJson(StubServer.ok(data)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = cs.files.get(name);
            if (bytes == null) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(ex, 200, "application/octet-stream", bytes);
            }
        });
    }

    /**
     * Test hook: a staff reply to the user's current problem (opened if there is none); it is
     * unread until the user reads the problem. Returns the message.
     */
    public static JsonObject addStaffReply(StubServer s, long gameUserId, String text) {
        // Needs register to have run for this server, else there is no instance to lock; the lock
        // is the routes' monitor, so a reply cannot interleave with a request.
        CsRoutes cs = BY_SERVER.get(s);
        synchronized (cs) {
            Problem p = cs.current(gameUserId);
            p.unread = true;
            return cs.addMessage(p, 1, text, true);
        }
    }

    /**
     * Test hook: the user's last problem as {id, closed, stars, messages}, or null if none.
     */
    public static JsonObject lastProblem(StubServer s, long gameUserId) {
        CsRoutes cs = BY_SERVER.get(s);
        synchronized (cs) {
            List<Problem> list = cs.problems.get(gameUserId);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // The last problem is returned even when it is closed.
            Problem p = list.get(list.size() - 1);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("closed", p.closed);
            o.addProperty("stars", p.stars);
            JsonArray messages = new JsonArray();
            p.messages.forEach(messages::add);
            o.add("messages", messages);
            return o;
        }
    }

    private void json(String path, Function<JsonObject, JsonObject> handler) {
        s.route(path, b -> {
            // Serializing each handler on this instance keeps the plain ArrayLists inside problems
            // and the nextId counter consistent.
            synchronized (this) {
                return handler.apply(b);
            }
        });
    }

    private static JsonObject tokenInvalid() {
        return StubServer.reply(10004, "token invalid", null);
    }

    private Long uid(JsonObject body) {
        // A missing token is passed on as null; a token with no matching user gives null, which
        // callers answer with code 10004.
        JsonObject user = s.userByToken(body.has("token") ? body.get("token").getAsString() : null);
        return user == null ? null : user.get("gameUserId").getAsLong();
    }

    /** The user's last problem if still open, else a new one. */
    private Problem current(long uid) {
        List<Problem> list = problems.computeIfAbsent(uid, k -> new ArrayList<>());
        // Example: with nextId 8 and the last problem closed, problem 8 is appended and returned,
        // and the next id handed out is 9.
        if (list.isEmpty() || list.get(list.size() - 1).closed) {
            list.add(new Problem(nextId++));
        }
        return list.get(list.size() - 1);
    }

    /** Runs then with the user's problem named by "problemId"; errors for a bad token or id (or a closed one when mustBeOpen). */
    private JsonObject withProblem(JsonObject body, boolean mustBeOpen, Function<Problem, JsonObject> then) {
        Long uid = uid(body);
        if (uid == null) {
            return tokenInvalid();
        }
        long id = body.has("problemId") ? body.get("problemId").getAsLong() : 0L;
        // Only the token's own problems are searched, so another user's problemId gives code 3; a
        // closed match gives code 2 only when mustBeOpen.
        for (Problem p : problems.getOrDefault(uid, Collections.emptyList())) {
            if (p.id == id) {
                return mustBeOpen && p.closed ? StubServer.reply(2, "problem closed", null) : then.apply(p);
            }
        }
        return StubServer.reply(3, "problem not found", null);
    }

    private JsonObject addMessage(Problem p, int t, String m, boolean fromStaff) {
        JsonObject message = new JsonObject();
        // The same object is stored and returned, so the send route's reply carries the id the
        // message was given.
        message.addProperty("id", nextId++);
        message.addProperty("t", t);
        message.addProperty("m", m);
        message.addProperty("fromStaff", fromStaff);
        p.messages.add(message);
        return message;
    }
}
