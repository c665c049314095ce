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

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a GET to the logout endpoint with the session cookie and yields the server's String
 * payload on success.
 */
public class LogoutRequest extends Request<String> {
	
	private final Response.Listener<String> listener;
	private Map<String, String> headers;
	private static final String TAG = LogoutRequest.class.getCanonicalName();
	
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();

	public LogoutRequest(String sessionId, String accept,
			String clientFlavor, String businessCode,
			final Response.Listener<String> listener,
			Response.ErrorListener errorListener, String registrationToken) {
		super(0 /* GET */, buildLogoutUrl(registrationToken), errorListener);
		
		this.listener = listener;
		
		// Set the required headers fields
		headers = new HashMap<String, String>();
		// The session id reaches the server only through this cookie; the logout URL carries no
		// session.
		headers.put("Cookie",
				RequestFactory.sessionCookie(sessionId));
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());
	}
	
	private static String buildLogoutUrl(String registrationToken){
		StringBuilder builder = new StringBuilder(RequestFactory.BASE_URL);
		builder.append("j_spring_security_logout");
		// Without a registration token the URL has no query string at all, so the "?" is added
		// only here.
		if(registrationToken != null){
			// In case of a GET REQUEST add the arguments to the url request
			builder.append("?");
			builder.append("deviceToken");
			builder.append("=");
			builder.append(registrationToken);
		}
		return builder.toString();
	}

	@Override
	protected void deliverResponse(String response) {
		this.listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Parse the result JSON string
		String jsonString = new String(response.data);
		// Explicitly specifies the type of the class so Jackson recognize the
		// generic wrapper class from the a valid TrainerWSResponse
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				TrainerWSResponse.class, (Class<String>) String.class);
		TrainerWSResponse<String> pojo = null;
		try {
			// Get the response pojo
			pojo = mapper.readValue(jsonString, javaType);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error: " + e.getMessage());
			// Parse failures are logged with the message and surface as a generic client error
			// instead of the server's code.
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or a String object
		String enc_code = pojo.getStatus();
		// Success is decided by a null status alone; the payload String may still be null.
		if (enc_code == null) {
			// We return the String object
			return Response.success(pojo.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(pojo.getCode(), enc_code));
	}
	

}
