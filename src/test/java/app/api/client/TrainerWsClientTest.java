package app.api.client;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.telnonor.trainerws.json.pojos.SimpleUserInfo;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.telnonor.trainerws.json.pojos.VersionsResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
@Config(application = Application.class) // MainApplication is not in the build yet
public class TrainerWsClientTest {

    static final String ACCEPT = "application/vnd.ews.v1.5+json";
    static final String FLAVOR = "U4FIT";
    static final String PASSWORD_HASH = sha256Hex("secret1");

    private RequestQueue queue;
    RequestFactory factory;

    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("ann@example.org", "secret1", "Ann Runner");
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        factory = new RequestFactory(queue);
    }

    @After
    public void tearDown() {
        queue.stop();
    }

    /** Collects the one answer of a request: its payload, or its error. */
    static final class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(T response) {
            value.set(response == null ? "null payload" : response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            value.set(error);
        }

        /** Waits on the main looper, where Volley delivers. */
        Object get() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (value.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertNotNull("no answer", value.get());
            return value.get();
        }

        @SuppressWarnings("unchecked")
        T payload() throws InterruptedException {
            Object v = get();
            if (v instanceof VolleyError) fail("error " + v + " / " + ((VolleyError) v).getMessage());
            return (T) v;
        }

        ErrorCode error() throws InterruptedException {
            Object v = get();
            assertTrue("expected an error, got " + v, v instanceof VolleyError);
            return ErrorCode.fromError((VolleyError) v);
        }
    }

    /** The password as the login screen sends it (LoginUtils.sha256Hex, not in the build yet). */
    static String sha256Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String login() throws InterruptedException {
        Answer<UserLogin> a = new Answer<>();
        factory.login("ann@example.org", PASSWORD_HASH, ACCEPT, FLAVOR, "", a, a, null);
        return a.payload().getSessionId();
    }

    @Test
    public void loginVersionsAndLogout() throws Exception {
        Answer<UserLogin> wrong = new Answer<>();
        factory.login("ann@example.org", sha256Hex("nope"), ACCEPT, FLAVOR, "", wrong, wrong, null);
        assertEquals(ErrorCode.BAD_CREDENTIALS, wrong.error());

        Answer<UserLogin> in = new Answer<>();
        factory.login(" ann@example.org ", PASSWORD_HASH, ACCEPT, FLAVOR, "", in, in, "device-1");
        UserLogin user = in.payload();
        assertEquals("Ann Runner", user.getUsername());
        assertTrue(user.getAuthList().contains("ROLE_USER"));
        String session = user.getSessionId();

        Answer<VersionsResponse> versions = new Answer<>();
        factory.getVersions(session, ACCEPT, "en", FLAVOR, "", versions, versions);
        assertNotNull(versions.payload().getAndroidOldestSupportedClientVersion());
        assertFalse(versions.payload().userIsACustomer());

        Answer<SimpleUserInfo> info = new Answer<>();
        factory.getSimpleUserInfo(session, ACCEPT, FLAVOR, "", info, info);
        info.payload();

        Answer<String> out = new Answer<>();
        factory.logout(session, ACCEPT, FLAVOR, "", out, out, "device-1");
        out.payload();

        Answer<SimpleUserInfo> after = new Answer<>();
        factory.getSimpleUserInfo(session, ACCEPT, FLAVOR, "", after, after);
        assertEquals(ErrorCode.INVALID_SESSION, after.error());
    }
}
