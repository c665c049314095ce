/*
 * Sends a GET to the sessionid endpoint with the session cookie and client headers, and decodes
 * the reply into a SimpleUserInfo that is passed to the listener. The constructor prepares
 * everything; Volley then drives getHeaders, parseNetworkResponse on the raw bytes, and
 * deliverResponse for successful results only. Errors arise two ways: unreadable JSON yields a
 * generic VolleyError, while a readable envelope with a non-null status yields a TrainerWsError.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.SimpleUserInfo;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class SessionRequest extends Request<SimpleUserInfo> {

    private static final String TAG = SessionRequest.class.getSimpleName();
    private final Response.Listener<SimpleUserInfo> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Holds the four headers every call sends; the cookie value comes from
     * RequestFactory.sessionCookie and is computed once, at construction.
     */
    private Map<String, String> headers;

    public SessionRequest(String sessionId, String accept, String clientFlavor, String businessClientCode,
                          Response.Listener<SimpleUserInfo> listener, Response.ErrorListener errorListener) {
        super(Method.GET, RequestFactory.BASE_URL + "sessionid", errorListener);
        this.listener = listener;
        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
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
    protected void deliverResponse(SimpleUserInfo response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<SimpleUserInfo> parseNetworkResponse(NetworkResponse arg0) {

        // Decodes the bytes with the platform default charset, which on Android is UTF-8.
        String jsonString = new String(arg0.data);
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, SimpleUserInfo.class);

        TrainerWSResponse<SimpleUserInfo> apiResponse;
        try {
            apiResponse = objectMapper.readValue(jsonString, javaType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        // The status doubles as the error message: null means the payload is usable, anything else
        // is passed to TrainerWsError together with the code.
        final String error = apiResponse.getStatus();

        if (error == null) {
            return Response.success(apiResponse.getPojo(), getCacheEntry());
        } else {
            return Response.error(new TrainerWsError(apiResponse.getCode(), error));
        }
    }

}
