/*
 * Stand-in for the trainer web service: the remote API that the app reaches through
 * RequestFactory.BASE_URL and SITE_URL, which can't be had here. A small working replacement on the
 * JDK HttpServer, bound to 127.0.0.1 only, that keeps its state in memory while it runs: users and
 * sessions, results and points, workout plans, profile items, run cards, orders, push tokens.
 * Payments stay unpaid unless a test calls setOrderPaid; business unlock refuses every code.
 *
 * Every web-service answer is HTTP 200 with the wrapper the app parses:
 * {"status":null,"code":0,"pojo":...} on success, {"status":"<ErrorCode key>","code":n,"pojo":null}
 * otherwise.
 *
 * Alone: java -cp target/test-classes:<jackson jars> com.aldano.everywhererun.stub.TrainerWsStub [port]
 */
package com.aldano.everywhererun.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrainerWsStub {

    public static final String BASE_URL_PROPERTY = "trainerws.base.url";
    public static final String SITE_URL_PROPERTY = "trainerws.site.url";

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final State STATE = new State();
    private static HttpServer server;
    private static ExecutorService executor;
    private static int lastPort;

    private TrainerWsStub() {
    }

    // ------------------------------------------------------------------ start, stop, test calls

    /**
     * Starts the stand-in on 127.0.0.1:port and returns the base URL, "http://127.0.0.1:PORT/". Port
     * 0 takes the port of the previous run, else the one a trainerws.base.url of 127.0.0.1 already
     * names (the app may have read it), if free; else any free port. A running stand-in is kept.
     */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer created = null;
            int preferred = lastPort > 0 ? lastPort : propertyPort();
            if (port == 0 && preferred > 0) {
                try {
                    created = HttpServer.create(new InetSocketAddress(loopback, preferred), 0);
                } catch (BindException taken) {
                    created = null;
                }
            }
            if (created == null) created = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "trainerws-stub");
                t.setDaemon(true);
                return t;
            });
            created.setExecutor(executor);
            created.createContext("/", TrainerWsStub::exchange);
            // The dispatcher thread takes the daemon flag of the thread that starts the server: a
            // daemon starter keeps a run that never calls stop() from hanging at its end.
            Thread starter = new Thread(created::start, "trainerws-stub-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = created;
            lastPort = created.getAddress().getPort();
        }
        return baseUrl();
    }

    private static int propertyPort() {
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(System.getProperty(BASE_URL_PROPERTY, ""));
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** Starts the stand-in (start(0)) and points the app at it through the two URL properties. */
    public static synchronized String startForApp() throws IOException {
        String base = start(0);
        System.setProperty(BASE_URL_PROPERTY, base);
        System.setProperty(SITE_URL_PROPERTY, siteUrl());
        return base;
    }

    /** Stops the server; the state stays until reset(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized String baseUrl() {
        return siteUrl() + "/";
    }

    /** The site root, without a trailing slash (as the code's SITE_URL). */
    public static synchronized String siteUrl() {
        if (server == null) throw new IllegalStateException("trainer web-service stand-in not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets every user, session, result, plan and order; versions and catalogue back to start. */
    public static void reset() {
        synchronized (STATE) {
            STATE.clear();
        }
    }

    /**
     * The version check answers these (Android version codes as integer strings). A value above
     * the app's versionCode (1) makes the app offer, or with oldestSupported force, the update.
     */
    public static void setVersions(String androidClientVersion, String androidOldestSupportedClientVersion) {
        synchronized (STATE) {
            STATE.androidClientVersion = androidClientVersion;
            STATE.androidOldestSupportedClientVersion = androidOldestSupportedClientVersion;
        }
    }

    /** Registers a user as users/registration does; the password is the clear text the user types. */
    public static void registerUser(String email, String password, String fullName) {
        synchronized (STATE) {
            User user = new User(STATE.nextId(), email.trim(), sha256Hex(password), fullName);
            STATE.users.put(key(email), user);
        }
    }

    /** The test's own payment: marks the order COMPLETED. Nothing else ever pays an order. */
    public static void setOrderPaid(long orderId) {
        synchronized (STATE) {
            Order order = STATE.orders.get(orderId);
            if (order == null) throw new IllegalArgumentException("no order " + orderId);
            STATE.pay(order);
        }
    }

    /** While busy, result posts that carry "x-ews: load-control" get max_requests_number. */
    public static void setServerBusy(boolean busy) {
        synchronized (STATE) {
            STATE.serverBusy = busy;
        }
    }

    /** The last profile item a user posted to user-profile-items (its JSON), null when none. */
    public static String lastProfileItem(String email) {
        synchronized (STATE) {
            User user = STATE.users.get(key(email));
            if (user == null || user.profileItems.isEmpty()) return null;
            return user.profileItems.get(user.profileItems.size() - 1).toString();
        }
    }

    /** Queues a chat message for the chat user id that cometchat_receive.php reports. */
    public static void addChatMessage(long cometChatUserId, String text) {
        synchronized (STATE) {
            STATE.chat.computeIfAbsent(cometChatUserId, k -> new ArrayList<>())
                    .add(obj().put("id", STATE.nextId()).put("message", text).put("sent", System.currentTimeMillis()));
        }
    }

    public static void main(String[] args) throws Exception {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("trainer web-service stand-in at " + base);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void exchange(HttpExchange ex) {
        try {
            Call call = new Call(ex);
            Reply reply;
            synchronized (STATE) {
                try {
                    reply = Routes.route(STATE, call);
                } catch (Fault fault) {
                    reply = Reply.json(obj().put("status", fault.key).put("code", fault.code).putNull("pojo"));
                }
            }
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** One request: method, path below the root, query and form fields, cookies, headers. */
    static final class Call {
        final String method;
        final String path;
        final String rawBody;
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;
        final Map<String, String> cookies = new HashMap<>();
        private final HttpExchange ex;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            while (p.startsWith("/")) p = p.substring(1);
            while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p;
            query = decodeForm(ex.getRequestURI().getRawQuery());
            rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            form = decodeForm(rawBody);
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String part : header.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }

        /** The base URL this request came in on. */
        String base() {
            return "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/";
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String field(String name) {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        int intQuery(String name, int fallback) {
            try {
                String v = query(name);
                return v == null ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fault("invalid_request", 400);
            }
        }

        /** The inputAsJson form field as JSON (invalid_request when absent or not JSON). */
        JsonNode json() {
            String text = field("inputAsJson");
            if (text == null && rawBody.startsWith("inputAsJson=")) text = rawBody.substring("inputAsJson=".length());
            if (text == null || text.isBlank()) throw new Fault("empty_request", 400);
            try {
                return MAPPER.readTree(text);
            } catch (IOException e) {
                throw new Fault("invalid_request", 400);
            }
        }

        private static Map<String, List<String>> decodeForm(String text) {
            Map<String, List<String>> out = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) return out;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    out.computeIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), k -> new ArrayList<>())
                            .add(URLDecoder.decode(value, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException notEncoded) {
                    out.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
            return out;
        }
    }

    /** An HTTP answer: the JSON wrapper, a bare JSON body, a page or a redirect. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        private Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Reply json(JsonNode node) {
            try {
                return new Reply(200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(node), null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply ok(Object pojo) {
            ObjectNode wrapper = obj().putNull("status").put("code", 0);
            wrapper.set("pojo", MAPPER.valueToTree(pojo));
            return json(wrapper);
        }

        static Reply page(int status, String html) {
            return new Reply(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply redirect(String location) {
            return new Reply(302, "text/html;charset=UTF-8", new byte[0], location);
        }
    }

    /** A web-service error: the ErrorCode key and a numeric code. */
    static final class Fault extends RuntimeException {
        final String key;
        final int code;

        Fault(String key, int code) {
            super(key);
            this.key = key;
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ state

    static final class User {
        final long id;
        final String email;
        final String passwordHash;
        final String fullName;
        boolean trainer;
        boolean fidal;
        boolean tester;
        boolean businessAffiliation;
        ObjectNode runCard;
        final Set<String> pushTokens = new LinkedHashSet<>();
        final List<ObjectNode> profileItems = new ArrayList<>();

        User(long id, String email, String passwordHash, String fullName) {
            this.id = id;
            this.email = email;
            this.passwordHash = passwordHash;
            this.fullName = fullName;
        }
    }

    static final class Result {
        final User owner;
        ObjectNode item;
        List<ObjectNode> points = new ArrayList<>();

        Result(User owner) {
            this.owner = owner;
        }
    }

    static final class Plan {
        final User owner;
        ObjectNode node;

        Plan(User owner) {
            this.owner = owner;
        }
    }

    static final class Order {
        final long id;
        final long invoice;
        final User owner;
        final long date = System.currentTimeMillis();
        BigDecimal amount;
        String currency;
        String status = "NEW";
        ObjectNode request;        // trainer order: the questionnaire data as posted
        ObjectNode trainer;        // trainer order: the trainer
        ObjectNode eventPlan;      // event order: the event workout plan

        Order(long id, long invoice, User owner) {
            this.id = id;
            this.invoice = invoice;
            this.owner = owner;
        }
    }

    static final class State {
        final Map<String, User> users = new HashMap<>();
        final Map<String, User> sessions = new HashMap<>();
        final Map<Long, Result> results = new LinkedHashMap<>();
        final Map<Long, Plan> plans = new LinkedHashMap<>();
        final Map<Long, Order> orders = new LinkedHashMap<>();
        final Map<Long, List<ObjectNode>> chat = new HashMap<>();
        Catalogue catalogue;
        String androidClientVersion;
        String androidOldestSupportedClientVersion;
        boolean serverBusy;
        private long lastId;
        private long lastTimestamp;

        State() {
            clear();
        }

        void clear() {
            users.clear();
            sessions.clear();
            results.clear();
            plans.clear();
            orders.clear();
            chat.clear();
            catalogue = new Catalogue();
            androidClientVersion = "1";
            androidOldestSupportedClientVersion = "1";
            serverBusy = false;
            lastId = 1000;
        }

        long nextId() {
            return ++lastId;
        }

        /** Strictly increasing milliseconds, so a plan stored twice gets two sync timestamps. */
        long timestamp() {
            lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
            return lastTimestamp;
        }

        User userOf(Call call) {
            String session = call.cookies.get("JSESSIONID");
            User user = session == null ? null : sessions.get(session);
            if (user == null) throw new Fault("invalid_session", 401);
            return user;
        }

        String openSession(User user) {
            String session = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            sessions.put(session, user);
            return session;
        }

        boolean isCustomer(User user) {
            for (Order order : orders.values()) {
                if (order.owner == user && "COMPLETED".equals(order.status)) return true;
            }
            return false;
        }

        void pay(Order order) {
            order.status = "COMPLETED";
            if (order.eventPlan != null) {
                long id = nextId();
                ObjectNode plan = obj().put("wplanId", id).put("wplanDate", System.currentTimeMillis())
                        .put("wplanName", order.eventPlan.path("name").asText())
                        .put("wplanScheduledDur", order.eventPlan.path("durationAsWeeks").asInt() * 7)
                        .put("wplanType", "PLAN").put("wplanReadonly", true)
                        .put("wplanDistance", order.eventPlan.path("distanceAsMeters").asDouble())
                        .put("wplanDescription", order.eventPlan.path("description").asText())
                        .put("wplanCategory", "EVENT").put("wplanDeleted", false)
                        .put("wplanLastmodified", System.currentTimeMillis())
                        .put("wplanRequestId", order.id).put("wplanSyncTimestamp", timestamp());
                generateWeeks(plan.putArray("listOfGroups"), id, order);
                Plan stored = new Plan(order.owner);
                stored.node = plan;
                plans.put(id, stored);
            }
        }

        /**
         * The plan's weeks, each with three runs of a quarter, a third and a half of the race distance,
         * at the pace the user chose (timed) or free (distance only) when the plan asks for none.
         */
        private void generateWeeks(ArrayNode groups, long planId, Order order) {
            double pace = order.request == null ? 0 : order.request.path("userPaceAsSeconds").asDouble(0);
            long date = System.currentTimeMillis();
            int meters = order.eventPlan.path("distanceAsMeters").asInt();
            for (int w = 1; w <= order.eventPlan.path("durationAsWeeks").asInt(); w++) {
                long weekId = nextId();
                ArrayNode sessions = groups.addObject().put("wgroupId", weekId).put("wgroupName", "Week " + w)
                        .put("wgroupSeq", w).put("wgroupWplanId", planId).putArray("listOfSessions");
                for (int r = 1; r <= 3; r++) {
                    long sessionId = nextId(), repetitionId = nextId();
                    double distance = Math.round(meters / (5.0 - r));
                    ArrayNode repetitions = sessions.addObject().put("wsessionId", sessionId).put("wsessionName", "Run " + r).put("wsessionCreationTime", date)
                            .put("wsessionSeq", r).put("wsessionWgroupId", weekId).putArray("listOfRepetition");
                    repetitions.addObject().put("wrepetitionId", repetitionId).put("wrepetitionNumber", 1)
                            .put("wrepetitionSeq", 1).put("wrepetitionWsessionId", sessionId).putArray("listOfActivities")
                            .addObject().put("wactivityId", nextId()).put("wactivityType", pace > 0 ? "DISTANCE_TIME" : "DISTANCE")
                            .put("wactivityDistance", distance).put("wactivityTime", Math.round(distance * pace))
                            .put("wactivityPace", (int) pace).put("wactivityLabel", "RUNNING").put("wactivitySeq", 1)
                            .put("wactivityRepetitionId", repetitionId);
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /** Lower-case hex SHA-256 of the text, as the app hashes the password it sends. */
    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) out.append(String.format("%02x", b & 0xff));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** items[offset, offset+count) as the app pages: "page" is the first index, "results" the count. */
    static <T> List<T> page(List<T> items, int offset, int count) {
        int from = Math.max(0, Math.min(offset, items.size()));
        int to = count < 0 ? items.size() : Math.min(items.size(), from + count);
        return new ArrayList<>(items.subList(from, to));
    }

    static Comparator<ObjectNode> newestFirst(String field) {
        return Comparator.comparingLong((ObjectNode n) -> n.path(field).asLong()).reversed();
    }
}
