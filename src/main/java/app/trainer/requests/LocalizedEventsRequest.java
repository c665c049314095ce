/*
 * Fetches a list of events localized to a language with a Volley GET, optionally paged, and
 * delivers them to the listener. The constructor builds the URL from page, page size and locale.
 * initHeaders sets the cookie, accept, flavor and business-client headers plus the retry policy.
 * parseNetworkResponse unwraps the server envelope: a null status yields the list and anything
 * else yields an error for the error listener.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.LocalizedEvent;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalizedEventsRequest extends Request<List<LocalizedEvent>> {

    private final static String logTag = LocalizedEventsRequest.class.getCanonicalName();

    private final  ObjectMapper objectMapper = new ObjectMapper();
    private final Response.Listener<List<LocalizedEvent>> listener;
    private       Map<String, String>                         headers;

    public LocalizedEventsRequest(final int page,
                                  final int numResults,
                                  final String locale,
                                  final String sessionCookie,
                                  final String accept,
                                  final String clientFlavor,
                                  final String businessClientCode,
                                  Response.Listener<List<LocalizedEvent>> listener,
                                  Response.ErrorListener errorListener) {
        // buildUrl is static because it runs inside the super call; locale must be non-null since
        // it is trimmed there.
        super(Request.Method.GET, buildUrl(page, numResults, locale), errorListener);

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

        // The retry policy lives in initHeaders, so the constructor's call to it is what applies
        // the policy.
        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    @Override
    protected void deliverResponse(List<LocalizedEvent> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<List<LocalizedEvent>> parseNetworkResponse(NetworkResponse response) {

        final String responseString = new String(response.data);

        // The list's element type is nested into TrainerWSResponse explicitly so that Jackson,
        // facing erased generics, still builds LocalizedEvent objects rather than maps.
        final CollectionType type = objectMapper.getTypeFactory().constructCollectionType(List.class, LocalizedEvent.class);
        final JavaType       jt   = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, type);


        TrainerWSResponse<List<LocalizedEvent>> tResponse;
        try {
            tResponse = objectMapper.readValue(responseString, jt);
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            // Any parse exception ends here as a plain VolleyError, which ErrorCode.fromError maps
            // to GENERIC_ERROR.
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }
        final String status = tResponse.getStatus();

        // A null status is success. A non-null status, even an empty string, becomes a
        // TrainerWsError from the response code and status.
        if (status == null) {
            return Response.success(tResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(tResponse.getCode(), status));
        }
    }

    /**
     * Pagination is added only when both page and results are non-zero; otherwise only the
     * language is sent. Example: page 2, results 20, locale "en" give
     * "...event/events?language=en&page=2&results=20", while page 0 with results 20 gives
     * "...event/events?language=en". Negative values pass the non-zero test and are appended
     * unchanged.
     */
    private static String buildUrl(int page, int results, String locale) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(RequestFactory.BASE_URL).append("event/events");
        urlBuilder.append("?").append("language").append("=").append(locale.trim());
        if (page != 0 && results != 0) {
            urlBuilder.append("&").append("page").append("=").append(page).append("&").append("results").append("=").append(results);
        }

        return urlBuilder.toString();
    }
}
