/*
 * Requests one page of user results with a GET whose page number and page size are encoded in the
 * query string, and hands the parsed list to a listener. buildUrl runs inside the super
 * constructor call, so it is static and cannot use instance state. The envelope is decoded with a
 * payload type assembled at runtime from itemClass, so one class serves whatever element class the
 * caller names. A null status in the envelope yields success; otherwise a TrainerWsError carries
 * the server's code and status.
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

public class PagedUsersRequest<T, C> extends Request<T> {

	public static final String TAG = PagedUsersRequest.class.getSimpleName();
	private final Response.Listener<T> listener;
	private final ObjectMapper objectMapper = new ObjectMapper();
	private Map<String, String> headers;
	/**
	 * Kept because generic type arguments are erased at runtime; parsing needs the real element
	 * class for each list entry.
	 */
	private Class<C> itemClass;

	public PagedUsersRequest(String sessionId, String accept,
			String clientFlavor, String businessClientCode,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<C> itemClass, int page,
			int nbResults) {
		super(Method.GET, buildUrl(page, nbResults), errorListener);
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
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse arg0) {

		String jsonString = new String(arg0.data);
		// Builds a List of itemClass first and then nests it inside TrainerWSResponse, so Jackson
		// decodes the payload as a typed list rather than raw maps.
		CollectionType javaType = objectMapper.getTypeFactory()
				.constructCollectionType(List.class, itemClass);
		JavaType wrapperType = objectMapper.getTypeFactory()
				.constructParametricType(TrainerWSResponse.class, javaType);

		TrainerWSResponse<T> apiResponse;

		try {
			apiResponse = objectMapper.readValue(jsonString, wrapperType);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error= " + e.getMessage());
			// The caller only sees CLIENT_INTERNAL_ERROR; the Jackson message is visible in the
			// log alone.
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		final String error = apiResponse.getStatus();

		if (error == null) {
			return Response.success(apiResponse.getPojo(), getCacheEntry());
		} else {
			return Response.error(new TrainerWsError(apiResponse.getCode(),
					error));
		}
	}

	/**
	 * Example: page 2 and nbResults 20 give BASE_URL followed by users/results?page=2&results=20;
	 * the numbers are written as-is, so zero or negative values are sent unchanged.
	 */
	private static String buildUrl(int page, int nbResults) {
		StringBuilder sb = new StringBuilder(RequestFactory.BASE_URL);
		sb.append("users/");
		sb.append("results");
		sb.append("?");
		sb.append("page").append("=").append(page);
		sb.append("&");
		sb.append("results").append("=").append(nbResults);

		Log.i(TAG, "built Url: " + sb.toString());
		return sb.toString();
	}
}
