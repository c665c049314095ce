/*
 * Posts a caller-built JSON string to the user-profile-items endpoint as a single form field and
 * passes on the Integer the server returns. The constructor sets the URL, the headers, the
 * inputAsJson form field and the retry policy; Volley then reads getHeaders and getParams to build
 * the request. The reply is logged at debug level in full, then read as a TrainerWSResponse
 * envelope with an Integer payload. Only a null status delivers that Integer; otherwise the error
 * listener gets a TrainerWsError, or a VolleyError if the JSON cannot be read.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class UserProfileItemsRequest extends Request<Integer> {
    
    private static final String TAG = UserProfileItemsRequest.class.getCanonicalName();
    private final Response.Listener<Integer> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private Map<String, String> headers;
    private Map<String,String> params;

    /**
     * The params argument is JSON text, not a map; it is sent verbatim as the value of the
     * inputAsJson form field.
     */
    public UserProfileItemsRequest(String params, String sessionId, String accept, String clientFlavor, String businessClientCode,
                                   Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        super(Method.POST, RequestFactory.BASE_URL + "user-profile-items", errorListener);
        this.listener = listener;
        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);
        this.params = new HashMap<String, String>();
        this.params.put("inputAsJson", params);

        final RetryPolicy retryPolicy = RequestFactory.getRetryPolicy();
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Read by Volley's default body encoding, which form-encodes this single entry for the
        // POST.
        return params;
    }

    @Override
    protected void deliverResponse(Integer response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse arg0) {
        String jsonString = new String(arg0.data);
        // Logged before parsing, so the raw body appears in the log even when parsing later fails.
        Log.d(TAG, "jsonString " + jsonString);
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, Integer.class);

        TrainerWSResponse<Integer> apiResponse;

        try {
            apiResponse = objectMapper.readValue(jsonString, javaType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        // A non-null status counts as failure regardless of the payload, so the listener never
        // receives a payload that came with an error status.
        final String error = apiResponse.getStatus();
        
        if (error == null) {
            return Response.success(apiResponse.getPojo(), getCacheEntry());
        } else {
            return Response.error(new TrainerWsError(apiResponse.getCode(), error));
        }
    }

}
