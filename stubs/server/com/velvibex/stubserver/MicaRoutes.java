package com.velvibex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import static com.velvibex.overseas.micasdk.repository.http.ApiKeys.*;
import static com.velvibex.stubserver.StubServer.ok;
import static com.velvibex.stubserver.StubServer.reply;

/**
 * Stand-in for the SDK's account, other, pay, config and resource servers: routes and in-memory
 * state of one StubServer (MicaRoutes.of(server) gives a test the state and its hooks). Paths and
 * body fields are the client's ApiKeys. Rules:
 * - a mail to an address that had one in the last MAIL_INTERVAL_MS answers 21010 with an image
 *   check (a sum of two digits); the send passes only with imgCode = imgAnswer(address), a wrong
 *   answer gets a new check. The link of each mail counts as clicked at once (the account is
 *   verified, the new password applies, the bind may be confirmed).
 * - isGuestExist answers 31008 with this device's guest; unknown tokens get 10004.
 * - pay check: 40008 while the user has no birthday, 40007 under ADULT_AGE, else 0.
 */
public class MicaRoutes {

    public static final long MAIL_INTERVAL_MS = 60_000;
    public static final int ADULT_AGE = 18;

    private static final Map<StubServer, MicaRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public static MicaRoutes of(StubServer s) {
        return BY_SERVER.get(s);
    }

    public static void register(StubServer s) {
        MicaRoutes routes = new MicaRoutes(s);
        BY_SERVER.put(s, routes);
        routes.routes();
    }

    public static class Account {
        public String psw;
        public String pendingPsw;
        public String openId;
        public boolean verified;
    }

    public static class Bind {
        public String openId;
        /** null: bind to the existing account of the address. */
        public String psw;
        public boolean verified;
    }

    public static class Mail {
        public final String to;
        /** register, reset, bind or delete */
        public final String kind;
        public final long time;

        Mail(String to, String kind, long time) {
            this.to = to;
            this.kind = kind;
            this.time = time;
        }
    }

    private final StubServer s;
    /** The remote config (fields of /server_config.json); a test may change any field. */
    public final JsonObject config;
    /** Collect resources by name (the "collectRes" object of /server_config.json). */
    public final JsonObject collectRes;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** openId -> user JSON (the same objects as in StubServer.usersByToken). */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** device id -> openId of its guest. */
    public final Map<String, String> guests = new ConcurrentHashMap<>();
    /** "platform:id" -> openId. */
    public final Map<String, String> thirdAccounts = new ConcurrentHashMap<>();
    /** e-mail -> pending bind. */
    public final Map<String, Bind> binds = new ConcurrentHashMap<>();
    public final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
    /** openId -> yyyyMMdd. */
    public final Map<String, String> birthdays = new ConcurrentHashMap<>();
    /** Accepted order reports (the request fields without the token, plus order_id). */
    public final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> consumeLogs = Collections.synchronizedList(new ArrayList<>());
    public volatile int orderSubmissions;
    /** While above 0, each order report fails with 40001 and counts this down. */
    public volatile int failOrders;
    private final Map<String, Integer> imgAnswers = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int seq;

    private MicaRoutes(StubServer s) {
        this.s = s;
        try (InputStreamReader in = new InputStreamReader(MicaRoutes.class.getResourceAsStream("/server_config.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("/server_config.json", e);
        }
        JsonElement res = config.remove("collectRes");
        collectRes = res != null && res.isJsonObject() ? res.getAsJsonObject() : new JsonObject();
    }

    /** The answer of the image check pending for this address (null if none). */
    public Integer imgAnswer(String email) {
        return imgAnswers.get(email);
    }

    /** Clicks the link of the last mail to this address. */
    private void verify(String email) {
        Account acc = accounts.get(email);
        if (acc != null) {
            acc.verified = true;
            if (acc.pendingPsw != null) {
                acc.psw = acc.pendingPsw;
                acc.pendingPsw = null;
            }
        }
        Bind bind = binds.get(email);
        if (bind != null) {
            bind.verified = true;
        }
    }

    public List<Mail> mailsTo(String email) {
        List<Mail> list = new ArrayList<>();
        synchronized (mails) {
            for (Mail m : mails) {
                if (m.to.equals(email)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    private void on(String path, Function<JsonObject, JsonObject> handler) {
        s.route(path, b -> {
            synchronized (this) {
                return handler.apply(b);
            }
        });
    }

    private void routes() {
        on(GUEST_LOGIN, b -> {
            String device = str(b, DEVICE_ID);
            if (device.isEmpty()) {
                return reply(20000, "No device id.", null);
            }
            JsonObject u = users.get(guests.getOrDefault(device, ""));
            if (u == null || !u.get("guest").getAsBoolean()) {
                u = newUser(null, "", true, "");
                guests.put(device, openId(u));
            }
            return ok(u);
        });
        on(EMAIL_LOGIN, b -> {
            String email = str(b, EMAIL);
            Account acc = accounts.get(email);
            if (acc == null || !str(b, PASSWORD).equals(acc.psw)) {
                return reply(20001, "Wrong e-mail or password.", null);
            }
            if (!acc.verified) {
                return reply(20002, "Please verify your e-mail first.", null);
            }
            if (acc.openId == null) {
                acc.openId = openId(newUser(email, email, false, ""));
            }
            return ok(users.get(acc.openId));
        });
        on(TOKEN_LOGIN, b -> user(b) == null ? invalidToken() : ok(user(b)));
        on(USER_INFO, b -> user(b) == null ? invalidToken() : ok(user(b)));
        on(THIRD_LOGIN, b -> {
            String platform = str(b, PLATFORM);
            JsonObject claims = claims(str(b, THIRD_TOKEN));
            String id = claims.has("sub") ? str(claims, "sub") : str(claims, "user_id");
            if (platform.isEmpty() || id.isEmpty()) {
                return reply(20000, "Third-party sign-in failed.", null);
            }
            String key = platform + ":" + id;
            JsonObject u = users.get(thirdAccounts.getOrDefault(key, ""));
            if (u == null) {
                String name = claims.has("email") ? str(claims, "email") : platform + "_" + id;
                u = newUser(name, "", false, platform);
                thirdAccounts.put(key, openId(u));
            }
            return ok(u);
        });
        on(BIND_VERIFIED_EMAIL, b -> {
            String email = str(b, EMAIL);
            Bind bind = binds.get(email);
            JsonObject u = users.get(str(b, OPEN_ID));
            if (bind == null || u == null || !bind.openId.equals(openId(u))) {
                return reply(20006, "No bind request for this e-mail.", null);
            }
            if (!bind.verified) {
                return reply(20002, "Please verify your e-mail first.", null);
            }
            binds.remove(email);
            Account acc = accounts.computeIfAbsent(email, k -> new Account());
            if (bind.psw != null) {
                acc.psw = bind.psw;
            }
            acc.verified = true;
            acc.openId = openId(u);
            u.addProperty("email", email);
            u.addProperty("accountName", email);
            u.addProperty("guest", false);
            return ok(u);
        });
        on(IS_GUEST_EXIST, b -> {
            JsonObject guest = users.get(guests.getOrDefault(str(b, DEVICE_ID), ""));
            return guest != null && guest.get("guest").getAsBoolean()
                    ? reply(31008, "This device already has a guest account.", guest) : ok(new JsonObject());
        });
        on(GUEST_BIND_EXIST, b -> {
            JsonObject u = user(b);
            Account acc = accounts.get(str(b, EMAIL));
            if (u == null) {
                return invalidToken();
            }
            if (acc == null || !acc.verified) {
                return reply(20004, "This e-mail is not registered.", null);
            }
            return sendMail(b, "bind", () -> bind(str(b, EMAIL), openId(u), null));
        });
        Function<JsonObject, JsonObject> bindNew = b -> {
            JsonObject u = user(b);
            Account acc = accounts.get(str(b, EMAIL));
            if (u == null) {
                return invalidToken();
            }
            if (acc != null && acc.verified) {
                return reply(20005, "This e-mail is already registered.", null);
            }
            return sendMail(b, "bind", () -> bind(str(b, EMAIL), openId(u), str(b, PASSWORD)));
        };
        on(GUEST_BIND_NEW, bindNew);
        on(THIRD_BIND_NEW, bindNew);

        on(REGISTER, b -> {
            String email = str(b, EMAIL);
            Account acc = accounts.get(email);
            if (acc != null && acc.verified) {
                return reply(20005, "This e-mail is already registered.", null);
            }
            return sendMail(b, "register", () -> {
                Account a = new Account();
                a.psw = str(b, PASSWORD);
                accounts.put(email, a);
            });
        });
        on(REGISTER_RESEND, b -> accounts.containsKey(str(b, EMAIL))
                ? sendMail(b, "register", () -> { }) : reply(20004, "This e-mail is not registered.", null));
        on(CHANGE_PSW, b -> {
            Account acc = accounts.get(str(b, EMAIL));
            if (acc == null || !acc.verified) {
                return reply(20004, "This e-mail is not registered.", null);
            }
            return sendMail(b, "reset", () -> acc.pendingPsw = str(b, PASSWORD));
        });
        Function<JsonObject, JsonObject> deleteMail = b -> user(b) == null ? invalidToken() : sendMail(b, "delete", () -> { });
        on(DELETE_MAIL, deleteMail);
        on(THIRD_DELETE_MAIL, deleteMail);
        on(CHECK_BIRTHDAY, b -> birthday(str(b, BIRTHDAY)) == null ? badBirthday() : ok(new JsonObject()));
        on(GAME_RES_URLS, b -> ok(config.get("gameRes")));
        on(COLLECT_RES, b -> {
            String list = str(b, RES_CONST_LIST).trim();
            List<String> names = new ArrayList<>();
            if (list.startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                    names.add(e.getAsString());
                }
            } else {
                for (String n : list.split(",")) {
                    names.add(n.trim());
                }
            }
            JsonObject data = new JsonObject();
            for (String n : names) {
                if (collectRes.has(n)) {
                    data.add(n, collectRes.get(n));
                }
            }
            return ok(list.isEmpty() ? collectRes : data);
        });

        on(PAY_CHECK, b -> {
            JsonObject u = user(b);
            if (u == null) {
                return invalidToken();
            }
            LocalDate birthday = birthday(birthdays.get(openId(u)));
            if (birthday == null) {
                return reply(40008, "Please enter your birthday before buying.", null);
            }
            if (Period.between(birthday, LocalDate.now()).getYears() < ADULT_AGE) {
                return reply(40007, "Monthly purchase limits apply to users under " + ADULT_AGE + ".", null);
            }
            return ok(new JsonObject());
        });
        on(PAY_CREATE_ORDER, b -> {
            orderSubmissions++;
            if (user(b) == null) {
                return invalidToken();
            }
            if (failOrders > 0) {
                failOrders--;
                return reply(40001, "The order service is busy.", null);
            }
            JsonObject order = null;
            synchronized (orders) {
                for (JsonObject o : orders) {
                    if (str(o, PURCHASE_TOKEN).equals(str(b, PURCHASE_TOKEN))) {
                        order = o;
                    }
                }
            }
            if (order == null) {
                order = b.deepCopy();
                order.remove(TOKEN);
                order.addProperty(ORDER_ID, "order" + (orders.size() + 1));
                orders.add(order);
            }
            JsonObject data = new JsonObject();
            data.add(ORDER_ID, order.get(ORDER_ID));
            return ok(data);
        });
        on(PAY_CONSUME_LOG, b -> {
            JsonObject log = b.deepCopy();
            log.remove(TOKEN);
            consumeLogs.add(log);
            return ok("ok");
        });
        on(UPDATE_BIRTHDAY, b -> {
            JsonObject u = user(b);
            if (u == null) {
                return invalidToken();
            }
            if (birthday(str(b, BIRTHDAY)) == null) {
                return badBirthday();
            }
            birthdays.put(openId(u), str(b, BIRTHDAY));
            return ok(new JsonObject());
        });

        on(GET_CONFIGS, b -> {
            JsonObject data = config.deepCopy();
            String device = str(b, DEVICE_ID);
            data.addProperty(DEVICE_ID, device.isEmpty() ? "device-" + UUID.randomUUID() : device);
            return ok(data);
        });
        page(AGREEMENT_USER, "<h2>User Agreement</h2><p>By playing you agree to play fair and to keep your account safe.</p>");
        page(AGREEMENT_PRIVACY, "<h2>Privacy Policy</h2><p>We keep your account e-mail and device id to run the game.</p>");
    }

    private void page(String path, String body) {
        s.routeRaw(path, ex -> StubServer.send(ex, 200, "text/html;charset=UTF-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject sendMail(JsonObject b, String kind, Runnable onSent) {
        String to = str(b, EMAIL);
        if (!to.contains("@")) {
            return reply(20000, "Please enter a valid e-mail address.", null);
        }
        int imgCode;
        try {
            imgCode = b.has(IMG_CODE) ? b.get(IMG_CODE).getAsInt() : -1;
        } catch (RuntimeException e) {
            imgCode = -1;
        }
        long now = System.currentTimeMillis();
        if (imgCode >= 0) {
            Integer answer = imgAnswers.get(to);
            if (answer == null || answer != imgCode) {
                return imgCheck(to, "Wrong answer, please try again.");
            }
        } else {
            List<Mail> sent = mailsTo(to);
            if (!sent.isEmpty() && now - sent.get(sent.size() - 1).time < MAIL_INTERVAL_MS) {
                return imgCheck(to, "Please finish the image check first.");
            }
        }
        imgAnswers.remove(to);
        onSent.run();
        mails.add(new Mail(to, kind, now));
        verify(to);
        return ok(new JsonObject());
    }

    private JsonObject imgCheck(String to, String msg) {
        int a = 1 + random.nextInt(9);
        int c = 1 + random.nextInt(9);
        imgAnswers.put(to, a + c);
        JsonObject data = new JsonObject();
        data.addProperty("question", a + " + " + c + " = ?");
        data.addProperty("hint", "Enter the sum of the two numbers.");
        return reply(21010, msg, data);
    }

    private void bind(String email, String openId, String psw) {
        Bind bind = new Bind();
        bind.openId = openId;
        bind.psw = psw;
        binds.put(email, bind);
    }

    private JsonObject newUser(String accountName, String email, boolean guest, String thirdPlatform) {
        long gameUserId = 100000 + (++seq);
        JsonObject u = new JsonObject();
        u.addProperty("token", UUID.randomUUID().toString());
        u.addProperty("openId", "open" + gameUserId);
        u.addProperty("gameUserId", gameUserId);
        u.addProperty("accountName", accountName != null ? accountName : "Guest" + gameUserId);
        u.addProperty("email", email);
        u.addProperty("guest", guest);
        u.addProperty("thirdPlatform", thirdPlatform);
        users.put(openId(u), u);
        s.usersByToken.put(str(u, "token"), u);
        return u;
    }

    private JsonObject user(JsonObject b) {
        return s.userByToken(str(b, TOKEN));
    }

    private static String openId(JsonObject u) {
        return str(u, "openId");
    }

    private static JsonObject invalidToken() {
        return reply(10004, "Your login has expired, please log in again.", null);
    }

    private static JsonObject badBirthday() {
        return reply(20010, "Please enter a real birthday as yyyyMMdd.", null);
    }

    /** The date of an 8-digit yyyyMMdd birthday that is a real day, not in the future; else null. */
    static LocalDate birthday(String s) {
        try {
            LocalDate d = LocalDate.parse(s, DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return s.matches("\\d{8}") && !d.isAfter(LocalDate.now()) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Claims of the stand-ins' tokens ("gid." / "fb." / JWT: the second dot-separated part, base64url JSON). */
    private static JsonObject claims(String token) {
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
