/*
 * Loads one page of points for a given workout with a GET and delivers them as a list to the
 * listener. The workout id, page number and page size all go into the URL built by the static
 * buildPointsUrl before the instance exists. Because generic arguments are erased, itemClass is
 * kept so parsing can build the concrete envelope type, a TrainerWSResponse holding a List of
 * itemClass, at runtime. A null envelope status delivers the list; a non-null status or unreadable
 * JSON goes to the error listener instead.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class WorkoutPointsRequest<T,C> extends Request<List<T>> {
	
	public static final String TAG = WorkoutPointsRequest.class.getSimpleName();
	private final Response.Listener<List<T>> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
	private Map<String, String> headers;
	/**
	 * Set after the super call and read only in parseNetworkResponse, which runs once the response
	 * has arrived.
	 */
	private Class<C> itemClass;
	
	public WorkoutPointsRequest(String sessionId, String accept, String clientFlavor, String businessClientCode,
			Response.Listener<List<T>> listener, Response.ErrorListener errorListener, Class<C> itemClass, int page, int nbResults, long workoutId) {
		super(Method.GET, buildPointsUrl(workoutId, page, nbResults), errorListener);
		this.listener = listener;

		headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);
        this.itemClass = itemClass;
        
        final RetryPolicy retryPolicy = RequestFactory.getRetryPolicy();
        setRetryPolicy(retryPolicy); 
	}
	
	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected void deliverResponse(List<T> response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<List<T>> parseNetworkResponse(NetworkResponse arg0) {
		
        String jsonString = new String(arg0.data);
        // Without this explicit element type Jackson would fill the list with maps instead of
        // itemClass instances.
        CollectionType javaType = objectMapper.getTypeFactory().constructCollectionType(List.class, itemClass);
        JavaType wrapperType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, javaType);
        
        TrainerWSResponse<List<T>> apiResponse;

        try {
            apiResponse = objectMapper.readValue(jsonString, wrapperType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error= " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
		}
		final String error = apiResponse.getStatus();
		
		if(error == null){
			return Response.success(apiResponse.getPojo(), getCacheEntry());
		}
		else{
			return Response.error(new TrainerWsError(apiResponse.getCode(), error));
		}
	}
	
	/**
	 * Example: workoutId 42, page 0 and nbResults 10 give
	 * workout-items/42/points?page=0&results=10; the id goes into the path, the paging values into
	 * the query.
	 */
	private static String buildPointsUrl(long workoutId, int page, int nbResults){
		StringBuilder sb = new StringBuilder(RequestFactory.BASE_URL);
		sb.append("workout-items/").append(workoutId).append("/points");
		sb.append("?");
		sb.append("page").append("=").append(page);
		sb.append("&");
		sb.append("results").append("=").append(nbResults);
		// Logs the full URL at info level each time a request is constructed.
		Log.i(TAG, "built Url: "+sb.toString());
		return sb.toString();
	}

}
