package app.trainer.requests;

import app.api.client.RequestFactory;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a GET for a Facebook token login and hands the parsed UserLogin to the listener, or fails
 * with a TrainerWsError when the server reports a status.
 */
public class FacebookLoginRequest extends Request<UserLogin> {

	private final Response.Listener<UserLogin> listener;
	private Map<String, String> headers;
	
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();

	public FacebookLoginRequest(final String facebookToken,
			String accept, String acceptLanguage, String clientFlavor,
			String businessCode,
			final Response.Listener<UserLogin> listener,
			Response.ErrorListener errorListener, String deviceToken) {
		// Both tokens go into the query string as given, with no URL encoding, so a token with
		// reserved characters reaches the server altered.
		super(0 /* GET */, buildLoginUrl(facebookToken, deviceToken),
				errorListener);

		this.listener = listener;
		// Set the required headers fields
		headers = new HashMap<String, String>();
		headers.put("Accept", accept);
		headers.put("Accept-Language", acceptLanguage);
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
	protected void deliverResponse(UserLogin response) {
		this.listener.onResponse(response);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<UserLogin> parseNetworkResponse(NetworkResponse response) {
		// Parse the result JSON string
		String jsonString = new String(response.data);
		// Explicitly specifies the type of the class so Jackson recognize
		// the generic wrapper class the into a TrainerWSResponse
		// and our POJO UserLogin
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				TrainerWSResponse.class, (Class<UserLogin>) UserLogin.class);
		TrainerWSResponse<UserLogin> data = null;
		try {
			// Get the response data
			data = mapper.readValue(jsonString, javaType);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including malformed or empty JSON, is reported as the same
			// generic client error and the cause is only printed.
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or an UserLogin object
		String enc_code = data.getStatus();
		// A null status is the only success signal; any non-null status becomes an error carrying
		// the server's code, whatever the payload holds.
		if (enc_code == null) {
			// We return an UserLogin object
			return Response.success(data.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(data.getCode(), enc_code));
	}

	private static String buildLoginUrl(final String facebookToken,
			String deviceToken) {
		StringBuilder builder = new StringBuilder(RequestFactory.BASE_URL);
		builder.append("facebook/login");
		// In case of a GET REQUEST add the arguments to the url request
		builder.append("?");
		builder.append("token");
		builder.append("=");
		builder.append(facebookToken);
		// The device token is optional; when null, only the token parameter is sent.
		if (deviceToken != null) {
			builder.append("&");
			builder.append("deviceToken");
			builder.append("=");
			builder.append(deviceToken);
		}
		return builder.toString();
	}
}
