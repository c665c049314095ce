/*
 * Stand-in for the trainer web service: the request kinds the app's client builds (paths, methods,
 * form fields, cookies and paging of app/trainer/requests and db/synchronization/SynchUtils), each
 * answered from the stand-in's state. Part of TrainerWsStub.
 */
package com.aldano.everywhererun.stub;

import com.aldano.everywhererun.stub.TrainerWsStub.Call;
import com.aldano.everywhererun.stub.TrainerWsStub.Fault;
import com.aldano.everywhererun.stub.TrainerWsStub.Reply;
import com.aldano.everywhererun.stub.TrainerWsStub.State;
import com.aldano.everywhererun.stub.TrainerWsStub.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static com.aldano.everywhererun.stub.TrainerWsStub.key;
import static com.aldano.everywhererun.stub.TrainerWsStub.obj;

final class Routes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern SHA256_HEX = Pattern.compile("[0-9a-fA-F]{64}");

    private Routes() {
    }

    static Reply route(State s, Call c) {
        String p = c.path;
        boolean get = "GET".equals(c.method);
        boolean post = "POST".equals(c.method);
        String[] seg = p.split("/");
        if (post && p.equals("static/j_spring_security_check")) return login(s, c);
        if (get && p.equals("facebook/login")) throw new Fault("fb_invalid_accesstoken", 401);
        if (get && p.equals("j_spring_security_logout")) return logout(s, c);
        if (post && p.equals("users/registration")) return register(s, c);
        if (get && p.equals("sessionid")) return sessionInfo(s, c);
        if (get && p.equals("version")) return versions(s, c);
        if (get && p.equals("users/dashboard")) return Reply.ok(totals(s, s.userOf(c)));
        if (post && p.equals("push/storeToken")) return storeToken(s, c);
        if (get && p.equals("fidal/refresh-info")) return runCard(s, c);
        if (post && p.equals("fidal/runcard")) return saveRunCard(s, c);
        if (post && p.equals("user-profile-items")) return profileItem(s, c);
        if (get && p.equals("users/results")) return results(s, c);
        if (post && seg.length == 3 && seg[0].equals("workout-sessions") && seg[2].equals("results")) {
            return Sync.postResults(s, c, id(seg[1]));
        }
        if (get && seg.length == 3 && seg[0].equals("workout-items") && seg[2].equals("points")) {
            return points(s, c, id(seg[1]));
        }
        if (get && p.equals("user-workout-plans")) return Sync.listPlans(s, c);
        if (post && p.equals("user-workout-plans")) return Sync.postPlan(s, c);
        if (get && p.equals("trainers")) return Shop.trainers(s, c);
        if (post && p.equals("workout-plan-requests")) return Shop.trainerOrder(s, c);
        if (get && p.equals("workout-plan-requests")) return Shop.purchases(s, c);
        if (get && p.equals("event/events")) return Shop.events(s, c);
        if (get && p.equals("event/digitalworkoutplans")) return Shop.standardPlans(s, c);
        if (get && seg.length == 3 && seg[0].equals("event") && seg[2].equals("workoutplans")) {
            return Shop.eventPlans(s, c, id(seg[1]));
        }
        if (post && p.equals("event/request-workoutplan")) return Shop.eventOrder(s, c);
        if (get && seg.length == 3 && seg[0].equals("payment") && seg[1].equals("order")) return Shop.paymentPage(s, c, id(seg[2]));
        if (get && (p.startsWith("paypal/button/") || p.startsWith("button/"))) return Reply.page(200, "<html><body>" + p + "</body></html>");
        if (post && p.equals("business/unlock")) {
            // The unlock stand-in refuses every code.
            throw new Fault("invalid_business_unlock_code", 400);
        }
        if (post && p.equals("business/reset-affiliation")) return resetAffiliation(s, c);
        if (get && p.equals("cometchat/cometchat_receive.php")) return chat(s, c);
        if (get && p.equals("chat/comet")) return chatPage(s, c);
        throw new Fault("invalid_request", 404);
    }

    // ------------------------------------------------------------------ users and sessions

    private static Reply login(State s, Call c) {
        String email = c.field("j_username");
        String password = c.field("j_password");
        if (email == null || email.isBlank()) throw new Fault("empty_email", 400);
        if (password == null || password.isBlank()) throw new Fault("empty_password", 400);
        User user = s.users.get(key(email));
        if (user == null || !user.passwordHash.equalsIgnoreCase(password.trim())) throw new Fault("bad_credentials", 401);
        String token = c.field("deviceToken");
        if (token != null && !token.isEmpty()) user.pushTokens.add(token);
        ObjectNode login = obj().put("email", user.email).put("sessionId", s.openSession(user))
                .put("username", user.fullName).put("userIsFidal", user.fidal).put("isUserTester", user.tester);
        ArrayNode roles = login.putArray("authList");
        if (user.trainer) roles.add("ROLE_TRAINER");
        roles.add("ROLE_USER");
        return Reply.ok(login);
    }

    private static Reply logout(State s, Call c) {
        User user = s.userOf(c);
        s.sessions.remove(c.cookies.get("JSESSIONID"));
        String token = c.query("deviceToken");
        if (token != null) user.pushTokens.remove(token);
        return Reply.ok("logged_out");
    }

    /** users/registration: a pojos.User as inputAsJson; the user can log in at once. */
    private static Reply register(State s, Call c) {
        JsonNode in = c.json();
        String email = in.path("userEmail").asText("").trim();
        String password = in.path("userPassword").asText("");
        String fullName = in.path("userFullname").asText("").trim();
        if (email.isEmpty()) throw new Fault("empty_email", 400);
        if (!EMAIL.matcher(email).matches()) throw new Fault("invalid_email", 400);
        if (password.isEmpty()) throw new Fault("empty_password", 400);
        if (fullName.isEmpty()) throw new Fault("empty_name", 400);
        if (!in.path("userConsent").asBoolean(false)) throw new Fault("missing_user_consent", 400);
        if (s.users.containsKey(key(email))) throw new Fault("user_already_registered", 409);
        // The app logs in with the SHA-256 hex of the password: a clear password is stored hashed.
        String hash = SHA256_HEX.matcher(password).matches() ? password.toLowerCase() : TrainerWsStub.sha256Hex(password);
        User user = new User(s.nextId(), email, hash, fullName);
        user.trainer = in.path("userIsTrainer").asBoolean(false);
        s.users.put(key(email), user);
        return Reply.ok(user.email);
    }

    private static Reply sessionInfo(State s, Call c) {
        User user = s.userOf(c);
        return Reply.ok(obj().put("userId", user.id).put("userEmail", user.email).put("userFullname", user.fullName)
                .put("sessionId", c.cookies.get("JSESSIONID")));
    }

    /** version: no session is needed (the app sends JSESSIONID=null before the first login). */
    private static Reply versions(State s, Call c) {
        String session = c.cookies.get("JSESSIONID");
        User user = session == null ? null : s.sessions.get(session);
        return Reply.ok(obj().put("apiVersion", "1.5")
                .put("androidClientVersion", s.androidClientVersion)
                .put("iosClientVersion", s.androidClientVersion)
                .put("userIsACustomer", user != null && s.isCustomer(user))
                .put("androidOldestSupportedClientVersion", s.androidOldestSupportedClientVersion)
                .put("iosOldestSupportedClientVersion", s.androidOldestSupportedClientVersion)
                .put("businessAffiliationActive", user != null && user.businessAffiliation));
    }

    // ------------------------------------------------------------------ profile, tokens, results

    static long id(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new Fault("invalid_request", 400);
        }
    }

    /** Totals of the user's stored, not deleted results (DashBoardResponse; ResultsResponse adds idList). */
    static ObjectNode totals(State s, User user) {
        long workouts = 0;
        long time = 0;
        long calories = 0;
        double distance = 0;
        for (TrainerWsStub.Result r : s.results.values()) {
            if (r.owner != user || r.item.path("deleted").asBoolean(false)) continue;
            workouts++;
            time += r.item.path("duration").asLong();
            calories += r.item.path("calories").asLong();
            distance += r.item.path("distance").asDouble();
        }
        return obj().put("totalWorkouts", workouts).put("totalTime", time).put("totalCalories", (int) calories)
                .put("totalDistance", distance);
    }

    private static Reply storeToken(State s, Call c) {
        User user = s.userOf(c);
        String old = c.field("oldDeviceToken");
        String token = c.field("newDeviceToken");
        if (token == null || token.isEmpty()) throw new Fault("invalid_request", 400);
        if (old != null) user.pushTokens.remove(old);
        user.pushTokens.add(token);
        return Reply.ok(token);
    }

    private static Reply runCard(State s, Call c) {
        User user = s.userOf(c);
        if (!user.fidal || user.runCard == null) throw new Fault("user_must_be_fidal", 403);
        return Reply.ok(user.runCard);
    }

    private static Reply saveRunCard(State s, Call c) {
        User user = s.userOf(c);
        JsonNode card = c.json();
        if (!card.isObject()) throw new Fault("invalid_runcard", 400);
        user.runCard = (ObjectNode) card;
        user.fidal = true;
        return Reply.ok(true);
    }

    /** user-profile-items: stores the posted UserProfileItem and answers the id it gets. */
    private static Reply profileItem(State s, Call c) {
        User user = s.userOf(c);
        JsonNode item = c.json();
        if (!item.isObject()) throw new Fault("invalid_request", 400);
        long id = s.nextId();
        user.profileItems.add(((ObjectNode) item).put("externalId", id));
        return Reply.ok(id);
    }

    /** users/results?page=<first index>&results=<count>: the user's results, newest first, no points. */
    private static Reply results(State s, Call c) {
        User user = s.userOf(c);
        List<ObjectNode> items = new ArrayList<>();
        for (TrainerWsStub.Result r : s.results.values()) {
            if (r.owner == user && !r.item.path("deleted").asBoolean(false)) items.add(r.item);
        }
        items.sort(TrainerWsStub.newestFirst("creationdate"));
        return Reply.ok(TrainerWsStub.page(items, c.intQuery("page", 0), c.intQuery("results", -1)));
    }

    private static Reply points(State s, Call c, long workoutItemId) {
        User user = s.userOf(c);
        TrainerWsStub.Result r = s.results.get(workoutItemId);
        if (r == null || r.owner != user) throw new Fault("workout_item_not_found", 404);
        return Reply.ok(TrainerWsStub.page(r.points, c.intQuery("page", 0), c.intQuery("results", -1)));
    }

    /** business/reset-affiliation: ends the user's affiliation; the app may send no session (then none is kept). */
    private static Reply resetAffiliation(State s, Call c) {
        if (c.cookies.containsKey("JSESSIONID")) s.userOf(c).businessAffiliation = false;
        return Reply.ok(obj().put("success", true));
    }

    /** cometchat_receive.php (under the site URL, no wrapper): {"messages":{id:message}} for my_cc_data. */
    private static Reply chat(State s, Call c) {
        s.userOf(c);
        ObjectNode messages = obj();
        String chatUser = c.cookies.get("my_cc_data");
        if (chatUser != null) {
            for (ObjectNode m : s.chat.getOrDefault(id(chatUser), List.of())) messages.set(m.path("id").asText(), m);
        }
        ObjectNode answer = obj();
        answer.set("messages", messages);
        return Reply.json(answer);
    }

    /**
     * chat/comet: the chat page of the user whose session the "chat" cookie names
     * (JSESSIONID=id[,closeButton=b,chatWith=trainer], the commas URL-encoded).
     */
    private static Reply chatPage(State s, Call c) {
        String session = null;
        String with = null;
        for (String param : URLDecoder.decode(c.cookies.getOrDefault("chat", ""), StandardCharsets.UTF_8).split(",")) {
            if (param.startsWith("JSESSIONID=")) session = param.substring("JSESSIONID=".length());
            if (param.startsWith("chatWith=")) with = param.substring("chatWith=".length());
        }
        User user = session == null ? null : s.sessions.get(session);
        if (user == null) return Reply.page(401, "<html><body>Session expired</body></html>");
        return Reply.page(200, "<html><body>Chat of " + user.fullName + (with == null ? "" : " with trainer " + with)
                + "</body></html>");
    }
}
