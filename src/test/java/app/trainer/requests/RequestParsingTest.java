package app.trainer.requests;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.telnonor.trainerws.json.pojos.BusinessAffiliationResetResponse;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import app.api.client.RequestFactory;
import app.model.ErrorCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How the factory builds the requests and how they read the web service's wrapper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MainApplication is not in the build yet
public class RequestParsingTest {

    private static final String ACCEPT = "application/vnd.ews.v1.5+json";

    // not started: the requests are built and queued, never sent
    private final RequestFactory factory =
            new RequestFactory(new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())));

    @BeforeClass
    public static void standIn() throws Exception {
        // the URL settings are read once: every test that loads RequestFactory points them here
        TrainerWsStub.startForApp();
    }

    private static NetworkResponse body(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginPostsTrimmedCredentialsAndReadsTheUser() throws Exception {
        LoginRequest request = (LoginRequest) factory.login(" ann@example.org ", "abc ", ACCEPT, "U4FIT", "",
                r -> { }, e -> { }, null);

        assertEquals(RequestFactory.BASE_URL + "static/j_spring_security_check", request.getUrl());
        assertEquals("ann@example.org", request.getParams().get("j_username"));
        assertEquals("abc", request.getParams().get("j_password"));
        assertFalse(request.getParams().containsKey("deviceToken"));
        assertEquals("U4FIT", request.getHeaders().get("Client-flavor"));

        Response<UserLogin> ok = request.parseNetworkResponse(body("{\"status\":null,\"code\":0,\"pojo\":"
                + "{\"email\":\"ann@example.org\",\"sessionId\":\"S1\",\"username\":\"Ann\",\"userIsFidal\":true,"
                + "\"isUserTester\":false,\"authList\":[\"ROLE_USER\"],\"extra\":1}}"));
        assertTrue(ok.isSuccess());
        assertEquals("S1", ok.result.getSessionId());
        assertTrue(ok.result.getUserIsFidal());
        assertEquals("[ROLE_USER]", ok.result.getAuthList().toString());
    }

    @Test
    public void aStatusIsAnErrorCarryingItsKeyAndABadBodyAnInternalError() throws Exception {
        LoginRequest request = (LoginRequest) factory.login("a", "b", ACCEPT, "U4FIT", "", r -> { }, e -> { }, "tok");
        assertEquals("tok", request.getParams().get("deviceToken"));

        Response<UserLogin> refused = request.parseNetworkResponse(body("{\"status\":\"bad_credentials\",\"code\":401,\"pojo\":null}"));
        assertTrue(refused.error instanceof TrainerWsError);
        assertEquals(ErrorCode.BAD_CREDENTIALS, ErrorCode.fromError(refused.error));

        Response<UserLogin> broken = request.parseNetworkResponse(body("<html>"));
        assertEquals("CLIENT_INTERNAL_ERROR", broken.error.getMessage());
        assertEquals(ErrorCode.GENERIC_ERROR, ErrorCode.fromError(broken.error));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingRequiredArgumentIsRefused() {
        factory.login("a", null, ACCEPT, "U4FIT", "", r -> { }, e -> { }, null);
    }

    @Test
    public void pendingChatCountCountsTheUnwrappedMessages() {
        PendingChatCountRequest request = (PendingChatCountRequest) factory.integerInRange("S1", ACCEPT, "U4FIT", "",
                r -> { }, e -> { }, 42, 1000);

        assertEquals(RequestFactory.SITE_URL + "/cometchat/cometchat_receive.php?timestamp=1000", request.getUrl());
        assertEquals("JSESSIONID=S1;;my_cc_data=42", request.getHeaders().get("Cookie"));
        Response<Integer> count = request.parseNetworkResponse(body("{\"messages\":{\"1\":{\"m\":\"hi\"},\"2\":{}}}"));
        assertEquals(Integer.valueOf(2), count.result);
    }

    @Test
    public void affiliationResetSendsTheCookieOnlyWithASession() {
        BusinessAffiliationResetRequest anonymous = (BusinessAffiliationResetRequest) factory.resetBusinessAffiliation(
                "CLUB1", "U4FIT", null, ACCEPT, r -> { }, e -> { });
        assertNull(anonymous.getHeaders().get("Cookie"));
        assertEquals("CLUB1", anonymous.getHeaders().get("Business-client-code"));

        BusinessAffiliationResetRequest request = (BusinessAffiliationResetRequest) factory.resetBusinessAffiliation(
                "CLUB1", "U4FIT", "S1", ACCEPT, r -> { }, e -> { });
        assertEquals("JSESSIONID=S1;", request.getHeaders().get("Cookie"));
        Response<BusinessAffiliationResetResponse> ok =
                request.parseNetworkResponse(body("{\"status\":null,\"code\":0,\"pojo\":{\"success\":true}}"));
        assertTrue(ok.result.getSuccess());
    }
}
