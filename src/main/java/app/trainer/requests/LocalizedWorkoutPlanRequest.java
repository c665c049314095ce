/*
 * Fetches the digital workout plan in a given language with a Volley GET and delivers one
 * LocalizedStandardWorkoutPlan to the listener. The constructor builds the URL from the locale.
 * initHeaders then sets the cookie, accept, flavor and business-client headers and the retry
 * policy. parseNetworkResponse unwraps the server envelope, yielding the plan on a null status and
 * an error otherwise.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.LocalizedStandardWorkoutPlan;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class LocalizedWorkoutPlanRequest extends Request<LocalizedStandardWorkoutPlan> {

    private final static String logTag = LocalizedWorkoutPlanRequest.class.getCanonicalName();

    private final  ObjectMapper objectMapper = new ObjectMapper();
    private final Response.Listener<LocalizedStandardWorkoutPlan> listener;
    private       Map<String, String>                                    headers;

    public LocalizedWorkoutPlanRequest(final String locale,
                                       final String sessionCookie,
                                       final String accept,
                                       final String clientFlavor,
                                       final String businessClientCode,
                                       Response.Listener<LocalizedStandardWorkoutPlan> listener,
                                       Response.ErrorListener errorListener) {
        // buildUrl is static because it runs before the instance exists; the locale must be
        // non-null as it is trimmed.
        super(Request.Method.GET, buildUrl(locale), errorListener);

        this.listener = listener;

        initHeaders(sessionCookie, accept, clientFlavor, businessClientCode);
    }

    /**
     * Example: locale "fr " gives BASE_URL + "event/digitalworkoutplans?language=fr".
     */
    private static String buildUrl(final String locale) {
        return new StringBuilder(RequestFactory.BASE_URL)
                .append("event/digitalworkoutplans")
                .append("?").append("language").append("=").append(locale.trim()).toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    private void initHeaders(String sessionCookie, String accept, String clientFlavor, String businessClientCode) {
        this.headers = new HashMap<>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionCookie));
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);


        // Setting the retry policy inside initHeaders ties it to that call; a constructor that
        // skipped initHeaders would keep Volley's default policy.
        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    @Override
    protected void deliverResponse(LocalizedStandardWorkoutPlan response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<LocalizedStandardWorkoutPlan> parseNetworkResponse(NetworkResponse response) {

        final String responseString = new String(response.data);

        // A single object payload, so no collection type is needed; the parametric type still
        // tells Jackson what the envelope's pojo holds.
        final JavaType type = objectMapper.getTypeFactory()
                                     .constructParametricType(TrainerWSResponse.class, LocalizedStandardWorkoutPlan.class);
        TrainerWSResponse<LocalizedStandardWorkoutPlan> tResponse;
        try {
            tResponse = objectMapper.readValue(responseString, type);
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            // Malformed or mismatched JSON becomes a plain VolleyError, which ErrorCode.fromError
            // reports as GENERIC_ERROR.
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String status = tResponse.getStatus();

        // Success only on a null status. Any other status yields a TrainerWsError from the
        // response code and status.
        if (status == null) {
            return Response.success(tResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(tResponse.getCode(), status));
        }
    }
}
