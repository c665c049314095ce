/*
 * Checks RequestFactory's requests without sending them. The queue is never started, so each built
 * request is cast to its class and inspected directly. The tests feed a raw body to
 * parseNetworkResponse, pass a null required argument, and read the headers of an affiliation
 * reset made without a session.
 */
package app.trainer.requests;


import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.telnonor.trainerws.json.pojos.UserLogin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import app.api.client.RequestFactory;
import app.model.ErrorCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * How the factory builds the requests and how they read the web service's wrapper.
 */
@RunWith(RobolectricTestRunner.class)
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

    /**
     * Wraps the text as a response body, leaving status and headers at NetworkResponse's defaults.
     */
    private static NetworkResponse body(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anUnreadableBodyIsAnInternalError() throws Exception {
        // The factory returns the request it queued, so that request's own parsing can be called
        // directly.
        LoginRequest request = (LoginRequest) factory.login("a", "b", ACCEPT, "U4FIT", "", r -> { }, e -> { }, null);

        Response<UserLogin> broken = request.parseNetworkResponse(body("<html>"));
        // A body that is not JSON becomes an error with the key CLIENT_INTERNAL_ERROR; no
        // ErrorCode matches that key, so it falls back to GENERIC_ERROR.
        assertEquals("CLIENT_INTERNAL_ERROR", broken.error.getMessage());
        assertEquals(ErrorCode.GENERIC_ERROR, ErrorCode.fromError(broken.error));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingRequiredArgumentIsRefused() {
        // A null password makes login throw instead of returning a request.
        factory.login("a", null, ACCEPT, "U4FIT", "", r -> { }, e -> { }, null);
    }

    @Test
    public void affiliationResetWithoutSessionSendsNoCookie() {
        BusinessAffiliationResetRequest anonymous = (BusinessAffiliationResetRequest) factory.resetBusinessAffiliation(
                "CLUB1", "U4FIT", null, ACCEPT, r -> { }, e -> { });
        // With a null session no Cookie header is set, while the business code still goes in its
        // own header.
        assertNull(anonymous.getHeaders().get("Cookie"));
        assertEquals("CLUB1", anonymous.getHeaders().get("Business-client-code"));
    }
}
