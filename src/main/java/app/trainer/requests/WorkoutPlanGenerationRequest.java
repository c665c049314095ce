/*
 * Asks the server to generate a workout plan from a caller-supplied JSON description with a Volley
 * POST, and delivers the SingleWorkoutPlanGenerationResponse to the listener. The constructor sets
 * the cookie, language, accept, flavor and business-client headers, stores the JSON as a form
 * parameter and sets the retry policy. Volley reads these through getHeaders and getParams.
 * parseNetworkResponse then unwraps the server envelope into the result or into an error for the
 * error listener.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.SingleWorkoutPlanGenerationResponse;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class WorkoutPlanGenerationRequest extends Request<SingleWorkoutPlanGenerationResponse> {

    private final static String logTag = WorkoutPlanGenerationRequest.class.getCanonicalName();

    private final  ObjectMapper objectMapper = new ObjectMapper();
    private final Response.Listener<SingleWorkoutPlanGenerationResponse> listener;
    private       Map<String, String>          headers;
    private Map<String, String> params;

    public WorkoutPlanGenerationRequest(final String requestAsJson,
                                        final String locale,
                                        final String sessionCookie,
                                        final String accept,
                                        final String clientFlavor,
                                        final String businessClientCode,
                                        Response.Listener<SingleWorkoutPlanGenerationResponse> listener,
                                        Response.ErrorListener errorListener) {
        super(Request.Method.POST, buildUrl(), errorListener);

        this.listener = listener;

        this.headers = new HashMap<>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionCookie));
        // Here the locale travels as the Accept-Language header, untrimmed, unlike the GET
        // requests, which trim it into a language query parameter.
        headers.put("Accept-Language", locale);
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);

        this.params = new HashMap<>();
        // The JSON goes out as the value of a form field, not as a JSON body: Volley form-encodes
        // getParams for a POST, so the body is inputAsJson= followed by the URL-encoded JSON.
        params.put("inputAsJson", requestAsJson);

        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    private static String buildUrl() {
        return new StringBuilder(RequestFactory.BASE_URL).append("event/request-workoutplan").toString();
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
    protected void deliverResponse(SingleWorkoutPlanGenerationResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<SingleWorkoutPlanGenerationResponse> parseNetworkResponse(NetworkResponse response) {

        final String responseString = new String(response.data);

        final JavaType type = objectMapper.getTypeFactory()
                                     .constructParametricType(TrainerWSResponse.class, SingleWorkoutPlanGenerationResponse.class);
        TrainerWSResponse<SingleWorkoutPlanGenerationResponse> tResponse;
        try {
            // Any exception while binding is reported as a plain VolleyError, which
            // ErrorCode.fromError maps to GENERIC_ERROR.
            tResponse = objectMapper.readValue(responseString, type);
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String status = tResponse.getStatus();

        // A null status delivers the pojo. A non-null status becomes a TrainerWsError built from
        // the response code and status.
        if (status == null) {
            return Response.success(tResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(tResponse.getCode(), status));
        }
    }
}
