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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static com.aldano.everywhererun.stub.TrainerWsStub.arr;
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
}
