/*
 * Fetches the workout plans of one event in a given language with a Volley GET and delivers them
 * to the listener as a list. The constructor builds the URL from the event id and locale.
 * initHeaders then fills the cookie, accept, flavor and business-client headers and sets the retry
 * policy. parseNetworkResponse unwraps the server envelope into the list, or turns it into an
 * error for the error listener.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalizedEventWorkoutPlansRequest extends Request<List<LocalizedEventWorkoutPlan>> {

    private final static String logTag = LocalizedEventWorkoutPlansRequest.class.getCanonicalName();

    private final  ObjectMapper objectMapper = new ObjectMapper();
    private final Response.Listener<List<LocalizedEventWorkoutPlan>> listener;
    private       Map<String, String>                                       headers;

    public LocalizedEventWorkoutPlansRequest(final long eventId,
                                             final String locale,
                                             final String sessionCookie,
                                             final String accept,
                                             final String clientFlavor,
                                             final String businessClientCode,
                                             Response.Listener<List<LocalizedEventWorkoutPlan>> listener,
                                             Response.ErrorListener errorListener) {
        // buildUrl must be static because it runs inside the super call, before the instance
        // exists. The locale must be non-null because buildUrl trims it.
        super(Request.Method.GET, buildUrl(eventId, locale), errorListener);

        this.listener = listener;
        initHeaders(sessionCookie, accept, clientFlavor, businessClientCode);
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

        // The retry policy is applied here rather than in the constructor, so any new constructor
        // has to call initHeaders to get it.
        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    @Override
    protected void deliverResponse(List<LocalizedEventWorkoutPlan> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<List<LocalizedEventWorkoutPlan>> parseNetworkResponse(NetworkResponse response) {

        final String responseString = new String(response.data);

        // The element type is built explicitly and nested inside TrainerWSResponse because of
        // generic erasure. Without it, Jackson would not know the list's element class and would
        // produce maps instead of LocalizedEventWorkoutPlan objects.
        final CollectionType type = objectMapper.getTypeFactory().constructCollectionType(List.class, LocalizedEventWorkoutPlan.class);

        final JavaType jt = objectMapper.getTypeFactory()
                                        .constructParametricType(TrainerWSResponse.class, type);
        TrainerWSResponse<List<LocalizedEventWorkoutPlan>> tResponse;
        try {
            // Unreadable or mismatched JSON is caught below and reported as a plain VolleyError,
            // which ErrorCode.fromError turns into GENERIC_ERROR.
            tResponse = objectMapper.readValue(responseString, jt);
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String status = tResponse.getStatus();

        // Only a null status counts as success. A non-null one becomes a TrainerWsError from the
        // response code and status, for ErrorCode.fromError to look up by key.
        if (status == null) {
            return Response.success(tResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(tResponse.getCode(), status));
        }
    }

    /**
     * Example: eventId 42 and locale " it " give BASE_URL + "event/42/workoutplans?language=it".
     */
    private static String buildUrl(long eventId, final String locale) {
        return new StringBuilder(RequestFactory.BASE_URL)
                .append("event/").append(eventId)
                .append("/workoutplans")
                .append("?").append("language").append("=").append(locale.trim()).toString();
    }
}
