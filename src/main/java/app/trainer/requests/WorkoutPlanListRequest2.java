package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom request, which takes in the "user-workout-plans" string and builds a url using the provided categories
 *
 * the models consumed are: {@link com.telnonor.trainerws.json.pojos.TrainerWSResponse}  {@link com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse}
 *
 */
public class WorkoutPlanListRequest2 extends Request<List<WorkoutPlanShortInfoResponse>> {

    /** Logging identifier. */
    private static final String TAG = WorkoutPlanListRequest2.class.getSimpleName();

    /** Callback for the responding. */
    private final Response.Listener<List<WorkoutPlanShortInfoResponse>> listener;

    /** Mapper utility to mapping the Json response to our model. */
    private final ObjectMapper mapper = new ObjectMapper();

    /** The headers to be set. */
    private Map<String, String> headers;

    /**
     * Making a new WorkoutPlanListRequest.
     *
     * @param sess - the session cookie.
     * @param cat - the category of the plans.
     * @param listener - the response callback.
     * @param error - the error callback.
     */
    public WorkoutPlanListRequest2(String sess, String accept, String clientFlavour,String bizCode, Response.Listener<List<WorkoutPlanShortInfoResponse>> listener, Response.ErrorListener error, String...cat) {

        // The URL is fixed at construction from the categories; later changes to the varargs array
        // do not affect this request.
        super(Request.Method.GET, buildUrl(cat), error);

        this.listener = listener;
        //add cookie to headers.
        headers = new HashMap<String, String>();
        // Headers are built once here, so changing the session or client fields requires a new
        // request.
        headers.put("Cookie", RequestFactory.sessionCookie(sess));
        headers.put("Accept",accept);
        headers.put("Client-flavor",clientFlavour);
        headers.put("Business-client-code",bizCode);

    }

    /**
    * The headers for our request.
    */
    @Override
    public Map<String, String> getHeaders() {
    return headers;
    }

    @Override
    protected void deliverResponse(List<WorkoutPlanShortInfoResponse> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<List<WorkoutPlanShortInfoResponse>> parseNetworkResponse(NetworkResponse response) {

        // Decodes with the platform default charset rather than one taken from the response
        // headers.
        String jsonRawString = new String(response.data);

        //parsing our collection of workout plans using mapper utility
        CollectionType collectionType = mapper.getTypeFactory().constructCollectionType(List.class , WorkoutPlanShortInfoResponse.class);
        JavaType javaType = mapper.getTypeFactory().constructParametricType(TrainerWSResponse.class,collectionType);
        TrainerWSResponse<List<WorkoutPlanShortInfoResponse>> serverResponse;

        try {
            // Any parse failure, including malformed JSON or a body that does not match the
            // wrapper type, becomes a generic CLIENT_INTERNAL_ERROR, so the server's own error
            // text is lost.
            serverResponse = mapper.readValue(jsonRawString , javaType);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG , "Error= "+ e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }

        // A null status is treated as success; any non-null status, even one the server means as
        // OK, is delivered as a TrainerWsError carrying the server code.
        if (serverResponse.getStatus() == null){
            // The cache entry Volley attached to this request is returned with the result instead
            // of one built from the response headers.
            return Response.success(serverResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(serverResponse.getCode(),serverResponse.getStatus()));
        }
    }

    /**
     * Building a valid url from given path and params.
     *
     * @param cats - the category of the plans to find.
     *
     */
    private static String buildUrl(String...cats) {

        StringBuilder sb = new StringBuilder();
        sb.append(RequestFactory.BASE_URL);
        sb.append("user-workout-plans");

        // With no categories, or a null array, the URL has no query string and lists plans of
        // every category.
        if (null != cats && cats.length > 0) {

            sb.append("?");

            int count = cats.length;
            // Each category gets its own "category=" pair joined by "&", e.g. ("a","b") gives
            // "user-workout-plans?category=a&category=b". Values are appended as given, without
            // URL encoding.
            for (int i = 0; i < count; i++) {
                sb.append("category");
                sb.append("=");
                sb.append(cats[i]);
                if (i < count - 1) {
                    sb.append("&");
                }
            }

        }

        Log.i(TAG, "built url =  "+sb.toString());

        return sb.toString();
    }
}
