package app.trainer.requests;

import app.api.client.RequestFactory;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telnonor.trainerws.json.pojos.PendingChatMessageItem;
import com.telnonor.trainerws.json.pojos.PendingChatMessageList;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts pending chat messages by fetching them and returning the size of the message map; the
 * messages themselves are dropped.
 */
public class PendingChatCountRequest extends Request<Integer>{

	private final Response.Listener<Integer> listener;
	private Map<String, String> headers;
	
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();

	public PendingChatCountRequest(String cookie, String accept,
			String clientFlavor, String businessCode,
			final Response.Listener<Integer> listener,
			Response.ErrorListener errorListener, long cometChatUserId, long now) {
		// The timestamp is passed in rather than read here, so the caller decides which point in
		// time the query is relative to.
		super(0 /* GET */, buildUrl(now), errorListener);
		
		this.listener = listener;
		// Set the required headers fields
		headers = new HashMap<String, String>();
		headers.put("Cookie",
				buildCookie(cookie, cometChatUserId));
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());

	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected void deliverResponse(Integer response) {
		this.listener.onResponse(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// Parse the result JSON string
		String jsonString = new String(response.data);

		// Explicitly specifies the type of the class so Jackson recognize the
		// generic wrapper class PendingChatMessageList and its message map
		MapType javaType = TypeFactory.defaultInstance().constructMapType(HashMap.class, 
				String.class, PendingChatMessageItem.class);
		JavaType pojoType = mapper.getTypeFactory().constructParametricType(
				PendingChatMessageList.class, 
				javaType);
		
		int count;
		try {
			// Get the response pojo
			PendingChatMessageList<HashMap<String, PendingChatMessageItem>> data = mapper.readValue(jsonString, pojoType);
			// Get the number of pending chat messages
			count = data.getMessages()
					.size();
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We return the count
		return Response.success(new Integer(count), 
				getCacheEntry());
	}

	private String buildCookie(String cookie, long cometChatUserId) {
		StringBuilder builder = new StringBuilder();
		// Example: the session cookie followed by ";my_cc_data=42" for user id 42; no space
		// follows the semicolon.
		builder.append(RequestFactory.sessionCookie(cookie));
		builder.append(";");
		builder.append("my_cc_data");
		builder.append("=");
		builder.append(cometChatUserId);
		return builder.toString();
	}

	private static String buildUrl(long now) {
		// Uses SITE_URL, not BASE_URL, and adds the leading slash itself.
		StringBuilder builder = new StringBuilder(RequestFactory.SITE_URL);
		builder.append("/cometchat/cometchat_receive.php");
		builder.append("?");
		builder.append("timestamp");
		builder.append("=");
		builder.append(now);
		return builder.toString();
	}
}
