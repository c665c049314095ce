/*
 * Sends a business unlock code to the server in a Volley POST and hands the decoded
 * BusinessUnlockResponse to the caller's listener. The constructor fixes the URL, headers, form
 * parameters and retry policy. Volley then reads them through getHeaders and getParams, decodes
 * the body in parseNetworkResponse and passes a success to deliverResponse, while failures reach
 * the error listener. No session cookie or business client header is sent.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.BusinessUnlockResponse;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;

import java.util.HashMap;
import java.util.Map;

public class BusinessUnlockRequest extends Request<BusinessUnlockResponse> {

    private final static String logTag = BusinessUnlockRequest.class.getCanonicalName();

    /**
     * Built by the Jackson Kotlin module's helper, so it can also bind Kotlin classes; the other
     * requests here use a plain ObjectMapper.
     */
    private final ObjectMapper objectMapper = ExtensionsKt.jacksonObjectMapper();
    private final Response.Listener<BusinessUnlockResponse> listener;
    private       Map<String, String>          headers;
    private Map<String, String> params;

    public BusinessUnlockRequest(final String businessUnlockCode,
                                 final String accept,
                                 final String clientFlavor,
                                 Response.Listener<BusinessUnlockResponse> listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST, buildUrl(), errorListener);

        this.listener = listener;

        this.headers = new HashMap<>();
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);

        this.params = new HashMap<>();
        params.put("businessUnlockCode", businessUnlockCode);

        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    private static String buildUrl() {
        return new StringBuilder(RequestFactory.BASE_URL).append("business/unlock").toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * For a POST, Volley encodes this map as a form-urlencoded body, here holding the single field
     * businessUnlockCode.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(BusinessUnlockResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BusinessUnlockResponse> parseNetworkResponse(NetworkResponse response) {

        // Decodes the bytes with the platform default charset.
        final String responseString = new String(response.data);

        JavaType type = objectMapper.getTypeFactory()
                                    .constructParametricType(TrainerWSResponse.class, BusinessUnlockResponse.class);
        TrainerWSResponse<BusinessUnlockResponse> tResponse;
        try {
            // Any exception, from malformed JSON to a field type mismatch, becomes a plain
            // VolleyError, which ErrorCode.fromError maps to GENERIC_ERROR.
            tResponse = objectMapper.readValue(responseString, type);
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String status = tResponse.getStatus();

        // A null status means success and the wrapped pojo is delivered with the request's current
        // cache entry. Any non-null status, even an empty one, becomes a TrainerWsError built from
        // the response code and status.
        if (status == null) {
            return Response.success(tResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(tResponse.getCode(), status));
        }
    }
}
