/*
 * Drives RequestFactory through a started Volley queue against the server TrainerWsStub runs, and
 * checks either the parsed payload or the ErrorCode each failure maps to. The server starts once
 * per class. Before each test, setUp resets it and registers the single account every test signs
 * in with, so no state carries between tests. Each request gets an Answer as both of its
 * listeners, and its get() pumps the main looper until the one callback arrives. Tests that need a
 * session call login() first and pass the returned id to the later requests.
 */
package app.api.client;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.aldano.everywhererun.errors.ErrorToaster;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.telnonor.trainerws.json.pojos.BusinessAffiliationResetResponse;
import com.telnonor.trainerws.json.pojos.BusinessUnlockResponse;
import com.telnonor.trainerws.json.pojos.DashBoardResponse;
import com.telnonor.trainerws.json.pojos.EventWorkoutPlanRequest;
import com.telnonor.trainerws.json.pojos.LocalizedEvent;
import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.telnonor.trainerws.json.pojos.RunCard;
import com.telnonor.trainerws.json.pojos.SimpleUserInfo;
import com.telnonor.trainerws.json.pojos.SingleWorkoutPlanGenerationResponse;
import com.telnonor.trainerws.json.pojos.TrainerList;
import com.telnonor.trainerws.json.pojos.User;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.telnonor.trainerws.json.pojos.VersionsResponse;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.model.ErrorCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client's requests sent through Volley to the web-service stand-in, answers parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerWsClientTest {

    /**
     * Passed unchanged to every factory call as the accept value and the app flavor.
     */
    static final String ACCEPT = "application/vnd.ews.v1.5+json";
    static final String FLAVOR = "U4FIT";

    private RequestQueue queue;
    RequestFactory factory;

    @BeforeClass
    public static void standIn() throws Exception {
        // Started once for the class; per-test state is cleared in setUp instead.
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        // Reset comes before registering, so accounts, sessions and chat messages from an earlier
        // test are gone and the email is taken exactly once, which the registration test relies
        // on.
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("ann@example.org", "secret1", "Ann Runner");
        // NoCache makes every answer come from the server, so a repeated call such as getVersions
        // after the affiliation reset sees the new state.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // The queue's dispatcher threads must run for any request to leave; tearDown stops them
        // after each test.
        queue.start();
        factory = new RequestFactory(queue);
    }

    @After
    public void tearDown() {
        queue.stop();
    }

    /** Collects the one answer of a request: its payload, or its error. */
    static final class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * Null means no answer yet, which is why a null payload is stored as a marker instead.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(T response) {
            // Storing the string keeps get() from waiting out its deadline on a successful empty
            // answer; payload() then returns that string unchecked.
            value.set(response == null ? "null payload" : response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            value.set(error);
        }

        /** Waits on the main looper, where Volley delivers. */
        Object get() throws InterruptedException {
            // Gives up after 15 seconds and fails with "no answer" instead of hanging.
            long end = System.currentTimeMillis() + 15000;
            while (value.get() == null && System.currentTimeMillis() < end) {
                // Volley posts the callback to the main looper, which runs it only when idled
                // here; without this call value stays null until the deadline.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertNotNull("no answer", value.get());
            return value.get();
        }

        @SuppressWarnings("unchecked")
        T payload() throws InterruptedException {
            Object v = get();
            // The failure text includes the error's message, which for a TrainerWsError is the
            // server's key.
            if (v instanceof VolleyError) fail("error " + v + " / " + ((VolleyError) v).getMessage());
            return (T) v;
        }

        ErrorCode error() throws InterruptedException {
            Object v = get();
            assertTrue("expected an error, got " + v, v instanceof VolleyError);
            // fromError turns the server's key, or Volley's class for a transport failure, into an
            // ErrorCode.
            return ErrorCode.fromError((VolleyError) v);
        }
    }

    String login() throws Exception {
        Answer<UserLogin> a = new Answer<>();
        // The password is sent as LoginUtils.sha256Hex of the one registered in setUp; any failure
        // ends the calling test inside payload().
        factory.login("ann@example.org", LoginUtils.sha256Hex("secret1"), ACCEPT, FLAVOR, "", a, a, null);
        return a.payload().getSessionId();
    }

    @Test
    public void loginVersionsAndLogout() throws Exception {
        Answer<UserLogin> wrong = new Answer<>();
        factory.login("ann@example.org", LoginUtils.sha256Hex("nope"), ACCEPT, FLAVOR, "", wrong, wrong, null);
        // A wrong hash maps to BAD_CREDENTIALS; calling error() again returns the stored answer at
        // once, without waiting.
        assertEquals(ErrorCode.BAD_CREDENTIALS, wrong.error());
        // That code's message resource, shown through ErrorToaster, must read as the text checked
        // below.
        ErrorToaster.showErrorMessage(RuntimeEnvironment.getApplication(), wrong.error().getMessageResId(), true);
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());

        Answer<UserLogin> in = new Answer<>();
        // The email padded with spaces still signs in as Ann, so the spaces are dropped before
        // matching; device-1 is the same device id that logout sends.
        factory.login(" ann@example.org ", LoginUtils.sha256Hex("secret1"), ACCEPT, FLAVOR, "", in, in, "device-1");
        UserLogin user = in.payload();
        assertEquals("Ann Runner", user.getUsername());
        assertTrue(user.getAuthList().contains("ROLE_USER"));
        String session = user.getSessionId();

        Answer<VersionsResponse> versions = new Answer<>();
        factory.getVersions(session, ACCEPT, "en", FLAVOR, "", versions, versions);
        assertNotNull(versions.payload().getAndroidOldestSupportedClientVersion());
        // A freshly registered user is not a customer.
        assertFalse(versions.payload().userIsACustomer());

        Answer<String> out = new Answer<>();
        factory.logout(session, ACCEPT, FLAVOR, "", out, out, "device-1");
        // Only success is checked; the logout payload itself is not read.
        out.payload();

        Answer<SimpleUserInfo> after = new Answer<>();
        factory.getSimpleUserInfo(session, ACCEPT, FLAVOR, "", after, after);
        // The session ended by logout is now refused as INVALID_SESSION.
        assertEquals(ErrorCode.INVALID_SESSION, after.error());
    }
    @Test
    public void registrationProfileTokensAndRunCard() throws Exception {
        User user = new User();
        user.setUserEmail("ann@example.org");
        user.setUserPassword(LoginUtils.sha256Hex("pw2"));
        user.setUserFullname("Ann");
        user.setUserConsent(true);
        Answer<String> taken = new Answer<>();
        factory.register(user, ACCEPT, FLAVOR, "", taken, taken);
        // setUp already registered this email, so registering it again fails.
        assertEquals(ErrorCode.USER_ALREADY_REGISTERED, taken.error());

        Answer<UserLogin> facebook = new Answer<>();
        factory.loginWithFacebook("fb-token", ACCEPT, "en", FLAVOR, "", facebook, facebook, null);
        // The server does not accept this token, so the Facebook login fails with its own key.
        assertEquals(ErrorCode.FB_INVALID_ACCESS_TOKEN, facebook.error());

        String session = login();
        Answer<DashBoardResponse> dashboard = new Answer<>();
        factory.dashboard(session, ACCEPT, FLAVOR, "", dashboard, dashboard);
        // A new account has no stored workouts, so the dashboard total is zero.
        assertEquals(0, dashboard.payload().getTotalWorkouts());

        Answer<String> token = new Answer<>();
        factory.updateDeviceToken(session, ACCEPT, FLAVOR, "", token, token, null, "first-token");
        // The answer echoes the token that was stored.
        assertEquals("first-token", token.payload());

        Answer<RunCard> noCard = new Answer<>();
        factory.getRunCard(session, ACCEPT, FLAVOR, "", noCard, noCard);
        // Before any card is sent, the run card is refused with USER_MUST_BE_FIDAL; sendRunCard
        // below then answers true.
        assertEquals(ErrorCode.USER_MUST_BE_FIDAL, noCard.error());
        Answer<Boolean> saved = new Answer<>();
        factory.sendRunCard(Map.of("cardNumber", "RC123", "birthdate", "1990-01-01"), session, ACCEPT, FLAVOR, "", saved, saved);
        assertTrue(saved.payload());

        Answer<Integer> item = new Answer<>();
        factory.updateUserProfile(Map.of("name", "weight", "value", "70"), session, ACCEPT, FLAVOR, "", item, item);
        // The profile update answers a positive number.
        assertTrue(item.payload() > 0);
    }

    @Test
    public void historyListsAndPoints() throws Exception {
        String session = login();
        Answer<List<JsonNode>> results = new Answer<>();
        // JsonNode.class lets each result item parse without a fixed class; a new user's list is
        // empty.
        factory.userResults(session, ACCEPT, FLAVOR, "", results, results, JsonNode.class, 0, 20);
        assertEquals(0, results.payload().size());

        Answer<List<JsonNode>> points = new Answer<>();
        factory.workoutPoints(session, ACCEPT, FLAVOR, "", points, points, JsonNode.class, 0, 3000, 999L);
        // Workout 999 does not exist for this user, so the points request fails with
        // WORKOUT_ITEM_NOT_FOUND.
        assertEquals(ErrorCode.WORKOUT_ITEM_NOT_FOUND, points.error());

        Answer<List<JsonNode>> plans = new Answer<>();
        // Plans 1 and 2 match no stored plan, so the answer is an empty list rather than an error.
        factory.requestWorkoutPlans(List.of(1L, 2L), session, ACCEPT, FLAVOR, "", plans, plans, JsonNode.class);
        assertEquals(0, plans.payload().size());
        Answer<List<WorkoutPlanShortInfoResponse>> infos = new Answer<>();
        // An empty id array also gives an empty list.
        factory.requestWorkoutPlanShortInfos(session, ACCEPT, FLAVOR, "", infos, infos, new String[0]);
        assertEquals(0, infos.payload().size());
    }

    @Test
    public void trainersAreListedAndAFullOneRefusesTheRequest() throws Exception {
        String session = login();
        Answer<TrainerList> trainers = new Answer<>();
        factory.trainerList(null, null, session, ACCEPT, FLAVOR, "", trainers, trainers, "en", null);
        // With both filters null, the first offer the server lists is Brian Hall.
        assertEquals("Brian Hall", trainers.payload().getTrainersOffers().get(0).getTrainerFullname());

        Answer<OrderDetail> full = new Answer<>();
        factory.sendTrainerRequest(Map.of("reqTrainerId", 13, "productList", List.of(131)), "10", session, ACCEPT, FLAVOR, "", full, full);
        // Trainer 13 is full, so the request is refused with TRAINER_IS_FULL.
        assertEquals(ErrorCode.TRAINER_IS_FULL, full.error());
    }

    @Test
    public void eventPlanOrderRefusesAPaceOutOfRange() throws Exception {
        String session = login();
        Answer<List<LocalizedEvent>> events = new Answer<>();
        factory.localizedEvents(0, 10, "eng", session, ACCEPT, FLAVOR, "", events, events);
        // The second listed event is used, together with the first plan it offers below.
        long eventId = events.payload().get(1).getId();

        Answer<List<LocalizedEventWorkoutPlan>> plans = new Answer<>();
        factory.requestEventWorkoutPlans(eventId, "eng", session, ACCEPT, FLAVOR, "", plans, plans);
        int planId = plans.payload().get(0).getWorkoutPlanId();

        Answer<SingleWorkoutPlanGenerationResponse> tooFast = new Answer<>();
        // A reference pace of 100.0 is outside the range this plan accepts, so the order fails
        // with EVENTS_INVALID_REFERENCE_PACE.
        factory.requestEventWorkoutPlan(new EventWorkoutPlanRequest(eventId, planId, 100.0, null), "en_US", session,
                ACCEPT, FLAVOR, "", tooFast, tooFast);
        assertEquals(ErrorCode.EVENTS_INVALID_REFERENCE_PACE, tooFast.error());
    }

    @Test
    public void businessUnlockRefusedResetAndChatCount() throws Exception {
        String session = login();
        Answer<BusinessUnlockResponse> unlock = new Answer<>();
        // The unlock takes no session; this code is refused with BUSINESS_INVALID_UNLOCK_CODE.
        factory.businessUnlock("CODE-1", ACCEPT, FLAVOR, unlock, unlock);
        assertEquals(ErrorCode.BUSINESS_INVALID_UNLOCK_CODE, unlock.error());

        Answer<BusinessAffiliationResetResponse> reset = new Answer<>();
        factory.resetBusinessAffiliation("CLUB1", FLAVOR, session, ACCEPT, reset, reset);
        assertTrue(reset.payload().getSuccess());
        Answer<VersionsResponse> versions = new Answer<>();
        factory.getVersions(session, ACCEPT, "en", FLAVOR, "", versions, versions);
        // After the reset, getVersions reports the business affiliation as no longer active.
        assertFalse(versions.payload().isBusinessAffiliationActive());

        // Two messages are added under 42, the same number pendingChatCount asks about.
        TrainerWsStub.addChatMessage(42, "hi");
        TrainerWsStub.addChatMessage(42, "are you there?");
        Answer<Integer> pending = new Answer<>();
        factory.pendingChatCount(session, ACCEPT, FLAVOR, "", pending, pending, 42, System.currentTimeMillis());
        // Integer.valueOf makes assertEquals compare two objects, because the payload is an
        // Integer.
        assertEquals(Integer.valueOf(2), pending.payload());
    }
}
