/*
 * Fetches version information with a GET to the version endpoint and passes the decoded
 * VersionsResponse to the listener. It differs from the other requests in this package only by
 * also sending an Accept-Language header taken from the caller. Construction fixes the URL,
 * headers and retry policy; Volley then calls getHeaders, parseNetworkResponse and, for successes
 * only, deliverResponse. A reply whose envelope status is null counts as success; any other status
 * becomes a TrainerWsError.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.json.pojos.VersionsResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class VersionsRequest extends Request<VersionsResponse> {

    private static final String TAG = VersionsRequest.class.getCanonicalName();
    private final Response.Listener<VersionsResponse> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private Map<String, String> headers;

    public VersionsRequest(String sessionId, String accept, String acceptLanguage, String clientFlavor, String businessClientCode,
                           Response.Listener<VersionsResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, RequestFactory.BASE_URL + "version", errorListener);

        this.listener = listener;
        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
        // Accept-Language is the standard HTTP header for stating preferred languages, so the
        // server can pick the language of its reply.
        headers.put("Accept-Language", acceptLanguage);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);
        final RetryPolicy retryPolicy = RequestFactory.getRetryPolicy();
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected void deliverResponse(VersionsResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<VersionsResponse> parseNetworkResponse(NetworkResponse arg0) {
        String jsonString = new String(arg0.data);
        // Jackson is given TrainerWSResponse parameterised with VersionsResponse so that the
        // payload field is bound to that class.
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, VersionsResponse.class);
        TrainerWSResponse<VersionsResponse> apiResponse;

        try {
            apiResponse = objectMapper.readValue(jsonString, javaType);
        } catch (Exception e) {
            // The exception is printed and logged but not passed on; the error listener only sees
            // CLIENT_INTERNAL_ERROR.
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String error = apiResponse.getStatus();

        if (error == null) {
            return Response.success(apiResponse.getPojo(), getCacheEntry());
        } else {
            return Response.error(new TrainerWsError(apiResponse.getCode(), error));
        }
    }

}
