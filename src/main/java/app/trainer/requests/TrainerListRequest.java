/*
 * Searches trainers with a GET whose query string is assembled from up to four optional values,
 * then decodes the reply into a TrainerList for the listener. buildUrl is static because it runs
 * inside the super constructor call, before any field exists; initHeaders runs right after and
 * also sets the retry policy. Parsing follows the same envelope rule as the other requests here:
 * unreadable JSON yields a VolleyError, a non-null status yields a TrainerWsError, and only a null
 * status delivers the payload.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.TrainerList;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TrainerListRequest extends Request<TrainerList> {

    private static final String TAG = TrainerListRequest.class.getCanonicalName();
    private final Response.Listener<TrainerList> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Assigned in initHeaders rather than at declaration, so it is null only while the constructor
     * is still running.
     */
    private Map<String, String> headers;

    public TrainerListRequest(String search, String param, String sessionId, String accept, String clientFlavor, String businessClientCode,
                              Response.Listener<TrainerList> listener, Response.ErrorListener errorListener, String language, String key) {
        super(Method.GET, buildUrl(search, param, language, key), errorListener);
        this.listener = listener;
        initHeaders(sessionId, accept, clientFlavor, businessClientCode);
    }

    /**
     * Besides the headers this also installs the retry policy, so any new constructor must call it
     * to get both.
     */
    private void initHeaders(String sessionId, String accept, String clientFlavor, String businessClientCode) {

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
    protected void deliverResponse(TrainerList response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<TrainerList> parseNetworkResponse(NetworkResponse arg0) {
        String jsonString = new String(arg0.data);
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, TrainerList.class);

        TrainerWSResponse<TrainerList> apiResponse;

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
     * Example: search "yoga mat", language "en", param null and key "k1" give
     * trainers?search=yoga+mat&language=en&key=k1. Parameters always appear in the fixed order
     * search, language, param, key.
     */
    private static String buildUrl(String search, String param, String language, String key) {
        StringBuilder sb = new StringBuilder(RequestFactory.BASE_URL);
        sb.append("trainers");

        // Tracks whether a query parameter has been written yet, so the first one is preceded by ?
        // and each later one by &.
        boolean notFirst = false;
        // Only null skips the search term; an empty string still produces search= with no value.
        if (search != null) {
            try {
                sb.append("?");
                sb.append("search").append("=").append(URLEncoder.encode(search, "UTF-8"));
                notFirst = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "Can not encode the search key");
            }
        }

        // Unlike search and param, language and key are appended without URL encoding, and they
        // are skipped when empty as well as when null.
        if (language != null && language.length() > 0) {
            if (notFirst) {
                sb.append("&");
            } else {
                sb.append("?");
                notFirst = true;
            }
            sb.append("language").append("=").append(language);
        }

        if (param != null) {
            try {
                if (notFirst) {
                    sb.append("&");
                } else {
                    sb.append("?");
                    notFirst = true;
                }
                sb.append("param").append("=").append(URLEncoder.encode(param, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "Can not encode the param");
            }
        }


        if (key != null && key.length() > 0) {
            if (notFirst) {
                sb.append("&");
            } else {
                // notFirst is not updated in this branch because key is the last parameter
                // written.
                sb.append("?");
            }
            sb.append("key").append("=").append(key);
        }

        return sb.toString();
    }

}
