/*
 * Posts a workout plan request: a JSON string goes in the inputAsJson form field, an optional
 * search key goes in the query string, and the server's OrderDetail reply goes to the listener.
 * The URL is built by the static buildPlanUrl during the super constructor call, while the
 * headers, params and retry policy are set afterwards in the body. Volley reads getHeaders and
 * getParams when sending and routes the reply through parseNetworkResponse, which returns success
 * only when the envelope status is null.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WorkoutPlanRequest extends Request<OrderDetail> {

    private static final String TAG = WorkoutPlanRequest.class.getCanonicalName();
    private final Response.Listener<OrderDetail> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private Map<String, String> headers;
    /**
     * One-entry form body; Volley's default getBody form-encodes it, so the JSON text travels as a
     * form value rather than as a raw JSON body.
     */
    private Map<String, String> params;

    public WorkoutPlanRequest(String inputAsJson, String searchKey, String sessionId, String accept, String clientFlavor, String businessClientCode
            , Response.Listener<OrderDetail> listener, Response.ErrorListener errorListener) {
        // The search key travels in the URL while the JSON input travels in the body, even though
        // both belong to the same POST.
        super(Method.POST, buildPlanUrl(searchKey), errorListener);

        this.listener = listener;

        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);

        params = new HashMap<String, String>();
        params.put("inputAsJson", inputAsJson);

        final RetryPolicy retryPolicy = RequestFactory.getRetryPolicy();
        setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(OrderDetail response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<OrderDetail> parseNetworkResponse(NetworkResponse arg0) {
        // The raw bytes are turned into text with the default charset before Jackson reads them.
        String jsonString = new String(arg0.data);
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, OrderDetail.class);

        TrainerWSResponse<OrderDetail> apiResponse;

        try {
            apiResponse = objectMapper.readValue(jsonString, javaType);
        } catch (Exception e) {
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

    /**
     * Example: searchKey "leg day" gives workout-plan-requests?param=leg+day, since URLEncoder
     * turns spaces into +; a null key leaves the bare path with no query string.
     */
    private static String buildPlanUrl(String searchKey) {
        StringBuilder sb = new StringBuilder(RequestFactory.BASE_URL);
        sb.append("workout-plan-requests");

        if (searchKey != null) {
            try {
                sb.append("?");
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run.
                sb.append("param").append("=").append(URLEncoder.encode(searchKey, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "Can not encode the param");
            }
        }
        return sb.toString();
    }
}
