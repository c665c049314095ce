/*
 * Builds a Volley GET request for a list of workout-plan-request records, using either a paged URL
 * (search, page, results, param) or an unpaged search URL. Both constructors store the listener
 * and element class, then call setHeaders, which fills the header map and applies the shared retry
 * policy. When the response arrives, parseNetworkResponse reads the body as a TrainerWSResponse
 * wrapping a List of the element class. A null status delivers the list to the listener, a
 * non-null status becomes a TrainerWsError, and a parse failure becomes a VolleyError named
 * CLIENT_INTERNAL_ERROR.
 */
package app.trainer.requests;

import android.util.Log;

import app.api.client.RequestFactory;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutPlanListRequest<C> extends Request<List<C>> {

	private final Response.Listener<List<C>> listener;
	private Map<String, String> headers;
	/**
	 * Java erases the type argument C at runtime, so Jackson needs this Class to build the list's
	 * element type in parseNetworkResponse.
	 */
	private final Class<C> elementClass;
	private final ObjectMapper mapper = new ObjectMapper();
	private static final String TAG = WorkoutPlanListRequest.class
			.getCanonicalName();

	public WorkoutPlanListRequest(String coachLastName, int page, int results,
			String intention, String cookie, String accept, String clientFlavor,
			String businessCode, boolean onlyFromSameProfile,
			final Response.Listener<List<C>> listener,
			Response.ErrorListener errorListener, Class<C> elementClass) {
		// The URL is built by a static helper because the super call must come first, before any
		// instance state exists.
		super(0 /* GET */, buildPagedUrl(coachLastName, page, results,
				intention), errorListener);
		this.listener = listener;
		this.elementClass = elementClass;
		setHeaders(cookie, accept, clientFlavor, businessCode,
				onlyFromSameProfile);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected void deliverResponse(List<C> response) {
		this.listener.onResponse(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<List<C>> parseNetworkResponse(NetworkResponse response) {
		// Parse the result Json String
		String jsonString = null;
		// The bytes are decoded with the platform default charset, not with a charset taken from
		// the response headers.
		jsonString = new String(response.data);

		// Explicitly specifies the type of the class so Jackson recognize
		// the generic wrapper class the into a TrainerWSResponse
		// As well as the generic List of elements
		CollectionType collectionType = mapper.getTypeFactory()
				.constructCollectionType(List.class, this.elementClass);
		// This nests the collection type inside the wrapper, giving TrainerWSResponse<List<C>>; a
		// raw List would come back holding maps instead of instances of C.
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				TrainerWSResponse.class, collectionType);

		TrainerWSResponse<List<C>> pojo;
		try {
			// Get the response data
			pojo = mapper.readValue(jsonString, javaType);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error: " + e.getMessage());
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or the actual data
		String errorMessage = pojo.getStatus();
		// A null status marks success; otherwise the status text and the code are passed to
		// TrainerWsError.
		if (errorMessage == null) {
			// We return the expected Data
			return Response.success(pojo.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(pojo.getCode(), errorMessage));
	}

	public WorkoutPlanListRequest(String coachLastName, String intention,
			String cookie, String accept, String clientFlavor,
			String businessCode, boolean onlyFromSameProfile,
			final Response.Listener<List<C>> listener,
			Response.ErrorListener errorListener, Class<C> elementClass) {
		super(0 /* GET */, buildSearchUrl(coachLastName, intention), 
				errorListener);
		this.listener = listener;
		this.elementClass = elementClass;
		setHeaders(cookie, accept, clientFlavor, businessCode,
				onlyFromSameProfile);
	}

	/**
	 * Both constructors call this, so it also carries the retry-policy setup. The boolean is sent
	 * as the text "true" or "false".
	 */
	private void setHeaders(String cookie, String accept, String clientFlavor,
			String businessCode, boolean onlyFromSameProfile) {
		headers = new HashMap<String, String>();
		headers.put("Cookie",
				RequestFactory.sessionCookie(cookie));
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);
		headers.put("only-subscriptions-of-same-profile",
				String.valueOf(onlyFromSameProfile));

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());
	}

	private static String buildPagedUrl(String coachLastName, int page,
			int results, String intention) {
		// The null check below tests the untrimmed name, and only the trimmed copy is encoded.
		String coachLastNameTrimmed = coachLastName != null ? coachLastName
				.trim() : null;
		StringBuilder builder = new StringBuilder(RequestFactory.BASE_URL);
		builder.append("workout-plan-requests");
		builder.append("?");
		// Example: coachLastName " Rossi ", page 2, results 10 and intention null give BASE_URL
		// plus "workout-plan-requests?search=Rossi&page=2&results=10". The trailing ampersand is
		// needed because page always follows.
		if (coachLastName != null) {
			try {
				builder.append("search");
				builder.append("=");
				builder.append(URLEncoder.encode(coachLastNameTrimmed,
						"UTF-8"));
				builder.append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "Can not encode the search key");
			}
		}
		builder.append("page");
		builder.append("=");
		builder.append(page);
		builder.append("&");
		builder.append("results");
		builder.append("=");
		builder.append(results);
		// Here page and results have already been written, so param is always joined with an
		// ampersand.
		if (intention != null) {
			try {
				builder.append("&");
				builder.append("param");
				builder.append("=");
				builder.append(URLEncoder.encode(intention,
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "Can not encode the param");
			}
		}
		return builder.toString();
	}

	private static String buildSearchUrl(String coachLastName, String intention) {
		String coachLastNameTrimmed = coachLastName != null ? coachLastName
				.trim() : null;
		StringBuilder builder = new StringBuilder(RequestFactory.BASE_URL);
		builder.append("workout-plan-requests");
		// Records whether the question mark has been written, so that param is joined with an
		// ampersand or opens the query. For example, a null name and an intention of "run" give
		// "workout-plan-requests?param=run", and both null give the bare path.
		boolean hasParam = false;
		if (coachLastName != null) {
			try {
				builder.append("?");
				builder.append("search");
				builder.append("=");
				builder.append(URLEncoder.encode(coachLastNameTrimmed,
						"UTF-8"));
				hasParam = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "Can not encode the search key");
			}
		}
		if (intention != null) {
			try {
				if (hasParam) {
					builder.append("&");
				} else {
					builder.append("?");
				}
				builder.append("param");
				builder.append("=");
				builder.append(URLEncoder.encode(intention,
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "Can not encode the param");
			}
		}
		return builder.toString();
	}
}
