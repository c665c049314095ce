package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom request, which takes in the "user-workout-plans" string and builds a url using the provided ids.
 * The items of the given class are parsed into the generic model: TrainerWSResponse.
 *
 *
 * @param <T> the type delivered to the listener.
 * @param <C> the class of the items in the parsed list.
 *
 */
public class TypedListRequest<T, C> extends Request<T> {

    /** Logging identifier. */
    public static final String TAG = TypedListRequest.class.getSimpleName();

    /** Callback for the responding. */
    private final Response.Listener<T> listener;

    /** Mapper utility to mapping the Json response to our model. */
    private final ObjectMapper mapper = new ObjectMapper();

    /** The headers to be set. */
    private Map<String, String> headers;

    /** The class type information assigned at generic type creation.
     *
     *  NB: similar to google.gson this information is erased at compile time,
     *  so need to pass in the class information at instantiation
     *
     */
    private Class<C> itemClass;

    /**
     * Making a new TypedListRequest.
     *
     * @param ids - the ids to find.
     * @param sess - the session cookie.
     * @param listener - the response callback.
     * @param error - the error callback.
     * @param type - the class of the type to return
     */
    public TypedListRequest(List<Long> ids, String sess,String accept, String clientFlavour,String bizCode, Response.Listener<T> listener,Response.ErrorListener error, Class<C> type) {

        super(Method.GET, buildUrl(ids), error);

        this.listener = listener;
        //add cookie to headers.
        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sess));
        headers.put("Accept",accept);
        headers.put("Client-flavor",clientFlavour);
        headers.put("Business-client-code",bizCode);

        itemClass = type;

        //apply the shared retry policy
        setRetryPolicy(RequestFactory.getRetryPolicy());
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * The headers for our request.
     */
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        //parsing our collection of workout plans using mapper utility

        String jsonRawString;
        // Catches only OutOfMemoryError from copying a large body into a String; the bytes are
        // decoded with the platform default charset.
        try {
            jsonRawString = new String(response.data);

        } catch(OutOfMemoryError e) {
            Log.e(TAG , "Error= "+ e.getMessage());
            return Response.error(new VolleyError("CLIENT_OUT_OF_MEMORY_ERROR"));
        }

        // Item class is passed in at runtime because generics are erased; the list element type
        // cannot be recovered from C.
        CollectionType collectionType = mapper.getTypeFactory().constructCollectionType(List.class , itemClass);
        JavaType javaType = mapper.getTypeFactory().constructParametricType(TrainerWSResponse.class,collectionType);
        // The parsed pojo is assumed to be a List of itemClass, so T must be compatible with
        // List<C>, otherwise the listener receives an unexpected type.
        TrainerWSResponse<T> serverResponse ;

        try {

            // Malformed or mismatched JSON is reported as the generic CLIENT_INTERNAL_ERROR and
            // the exception text only goes to the log.
            serverResponse = mapper.readValue(jsonRawString , javaType);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG , "Error= "+ e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
        }

        // Success is signalled by a null status; any non-null status becomes a TrainerWsError with
        // the server code.
        if (serverResponse.getStatus() == null){
            return Response.success(serverResponse.getPojo(), getCacheEntry());

        } else {
            return Response.error(new TrainerWsError(serverResponse.getCode(),serverResponse.getStatus()));
        }

    }


    /**
     * Building a valid url from given path
     *
     * @param ids - the IDs of the plans to find.
     * @return the built url
     */
    private static String buildUrl(List<Long> ids) {

        StringBuilder sb = new StringBuilder(RequestFactory.BASE_URL);
        sb.append("user-workout-plans");

        // A null list throws here during construction; an empty list yields the bare path, with no
        // id filter at all.
        for (int i = 0; i < ids.size(); i++) {
            // Unboxing a null element throws NullPointerException.
            long id = ids.get(i);

            if (i == 0) {
                // The first id opens the query and later ones use "&", e.g. [3, 7] gives
                // "user-workout-plans?id=3&id=7".
                sb.append(String.format("?id=%1$s", id));
            } else {
                sb.append(String.format("&id=%1$s", id));
            }

        }
        Log.i(TAG, "built Url: "+sb.toString());
        return sb.toString();
    }


}
