/*
 * A Volley request that POSTs with no body to RequestFactory.BASE_URL plus a fixed path. The
 * business client code, the flavor, Accept and an optional session cookie all travel as headers.
 * The constructor builds those headers once and sets the shared retry policy. On the network
 * thread, parseNetworkResponse decodes the reply into a TrainerWSResponse that wraps a
 * BusinessAffiliationResetResponse. A reply with a null status succeeds, and Volley then passes
 * the wrapped object to deliverResponse and on to the listener. A non-null status becomes a
 * TrainerWsError built from the code and the status. A body that cannot be read becomes a
 * VolleyError with the message CLIENT_INTERNAL_ERROR.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.BusinessAffiliationResetResponse;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of "business/reset-affiliation": asks the server to end the user's affiliation to the
 * business of the given client code. The session cookie is sent only when a session exists.
 */
public class BusinessAffiliationResetRequest extends Request<BusinessAffiliationResetResponse> {

    private final static String logTag = BusinessAffiliationResetRequest.class.getCanonicalName();

    // The response is a Kotlin data class: only the Kotlin module can build it.
    private final ObjectMapper objectMapper = ExtensionsKt.jacksonObjectMapper();
    private final Response.Listener<BusinessAffiliationResetResponse> listener;
    private final Map<String, String> headers;

    public BusinessAffiliationResetRequest(final String businessClientCode,
                                           final String clientFlavor,
                                           final String sessionId,
                                           final String accept,
                                           Response.Listener<BusinessAffiliationResetResponse> listener,
                                           Response.ErrorListener errorListener) {
        // The error listener goes to Volley's base class. Every failure produced by
        // parseNetworkResponse reaches it.
        super(Method.POST, RequestFactory.BASE_URL + "business/reset-affiliation", errorListener);

        this.listener = listener;

        this.headers = new HashMap<>();
        // A null session leaves out the Cookie header entirely. The other three headers are always
        // put, even when their values are null.
        if (sessionId != null) {
            headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        }
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);

        // The retry policy is RequestFactory's shared one, so timeouts and retries match the other
        // requests built there.
        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the same map that the constructor filled, so any change to it also changes what
        // later sends carry.
        return headers;
    }

    @Override
    protected void deliverResponse(BusinessAffiliationResetResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BusinessAffiliationResetResponse> parseNetworkResponse(NetworkResponse response) {
        final String responseString = new String(response.data);

        // Builds the full generic type TrainerWSResponse<BusinessAffiliationResetResponse>.
        // Without it, type erasure would lead Jackson to fill the pojo with a plain Map.
        JavaType type = objectMapper.getTypeFactory()
                                    .constructParametricType(TrainerWSResponse.class, BusinessAffiliationResetResponse.class);
        TrainerWSResponse<BusinessAffiliationResetResponse> tResponse;
        try {
            tResponse = objectMapper.readValue(responseString, type);
        } catch (final Exception e) {
            Log.e(logTag, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String status = tResponse.getStatus();

        // A null status is the only success signal. The reply's code is read only on the error
        // branch.
        if (status == null) {
            return Response.success(tResponse.getPojo(), getCacheEntry());
        } else {
            return Response.error(new TrainerWsError(tResponse.getCode(), status));
        }
    }
}
