/*
 * Checks how ErrorCode.fromError picks a code: by the server's key for a TrainerWsError, by class
 * for other Volley errors, and GENERIC_ERROR for anything unmatched.
 */
package app.model;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ErrorCodeTest {

    @Test
    public void serverKeysMatchIgnoringCaseAndUnknownKeysAreGeneric() {
        assertEquals(ErrorCode.INVALID_SESSION, ErrorCode.fromError(new TrainerWsError(0, "INVALID_SESSION")));
        // The key's word order differs from the constant's name, so the match goes by each code's
        // server key rather than the constant name, and it ignores case.
        assertEquals(ErrorCode.BUSINESS_INVALID_CLIENT_CODE, ErrorCode.fromError(new TrainerWsError(0, "invalid_business_client_code")));
        assertEquals(ErrorCode.GENERIC_ERROR, ErrorCode.fromError(new TrainerWsError(0, "no_such_key")));
    }

    @Test
    public void volleyErrorsMapByTheirClassNarrowestFirst() {
        assertEquals(ErrorCode.TIMEOUT_ERROR, ErrorCode.fromError(new TimeoutError()));
        assertEquals(ErrorCode.NO_CONNECTION_ERROR, ErrorCode.fromError(new NoConnectionError()));
        // NoConnectionError extends NetworkError, so the narrower class must be tested first or it
        // would map to NETWORK_ERROR.
        assertEquals(ErrorCode.NETWORK_ERROR, ErrorCode.fromError(new NetworkError()));
        assertEquals(ErrorCode.GENERIC_ERROR, ErrorCode.fromError(new VolleyError("x")));
    }
}
