package app.trainer.requests;

import android.util.Log;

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
 * Posts username and password as form fields to the login check endpoint and parses the UserLogin
 * from the response.
 */
public class LoginRequest extends Request<UserLogin> {

	private final Response.Listener<UserLogin> listener;
	private Map<String, String> headers;
	private Map<String, String> params;
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();
	private static final String TAG = LoginRequest.class.getSimpleName();

	public LoginRequest(String username, String password, String accept,
			String clientFlavor, String businessCode,
			final Response.Listener<UserLogin> listener,
			Response.ErrorListener errorListener, String registrationToken) {
		super(1 /* POST */, 
				RequestFactory.BASE_URL + "static/j_spring_security_check", 
				errorListener);
		this.listener = listener;

		// Set the required headers fields
		headers = new HashMap<String, String>();
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);

		params = new HashMap<String, String>();
		// Form field names j_username and j_password are what the login check endpoint reads;
		// renaming them breaks login.
		params.put("j_username", username);
		params.put("j_password", password);
		// The device token is only added when present, so a null token never becomes a null form
		// value.
		if(registrationToken != null){
			params.put("deviceToken", registrationToken);
		}

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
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
			Log.e(TAG, "Error: " + e.getMessage());
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or an UserLogin object
		String errorCode = data.getStatus();
		// Success is a null status; any other value becomes a TrainerWsError with the server's
		// code.
		if (errorCode == null) {
			// We return an UserLogin object
			return Response.success(data.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(data.getCode(), errorCode));
	}
}
