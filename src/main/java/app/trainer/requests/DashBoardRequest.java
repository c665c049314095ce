/*
 * Fetches the dashboard with a GET to the users/dashboard endpoint and hands the decoded payload
 * to a caller-supplied listener. The constructor fixes the URL, the four request headers and the
 * retry policy, so nothing needs to be set before the request is queued. Volley later calls
 * getHeaders when sending, parseNetworkResponse on the raw body, and deliverResponse only when
 * parsing produced a success. The body is read as a TrainerWSResponse envelope, and its status
 * field decides between a success and a TrainerWsError.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.DashBoardResponse;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class DashBoardRequest extends Request<DashBoardResponse> {

    private static final String TAG = DashBoardRequest.class.getCanonicalName();
    private final Response.Listener<DashBoardResponse> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Filled once in the constructor and returned as-is by getHeaders, so the map built here is
     * exactly what gets sent.
     */
    private Map<String, String> headers;

    public DashBoardRequest(String sessionId, String accept, String clientFlavor, String businessKey,
                            Response.Listener<DashBoardResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, RequestFactory.BASE_URL + "users/dashboard", errorListener);

        this.listener = listener;

        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessKey);

        final RetryPolicy retryPolicy = RequestFactory.getRetryPolicy();
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected void deliverResponse(DashBoardResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<DashBoardResponse> parseNetworkResponse(NetworkResponse arg0) {

        String jsonString = new String(arg0.data);
        // The envelope type is assembled at runtime so Jackson binds the generic payload inside
        // TrainerWSResponse to DashBoardResponse instead of an untyped structure.
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, DashBoardResponse.class);

        TrainerWSResponse<DashBoardResponse> apiResponse;

        try {
            apiResponse = objectMapper.readValue(jsonString, javaType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String error = apiResponse.getStatus();

        // A null status marks success, and any non-null status is forwarded as an error together
        // with the envelope's code.
        if (error == null) {
            return Response.success(apiResponse.getPojo(), getCacheEntry());
        } else {
            return Response.error(new TrainerWsError(apiResponse.getCode(), error));
        }
    }

}
